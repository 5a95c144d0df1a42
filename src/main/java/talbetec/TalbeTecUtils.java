/*
 * Holds static helpers: the plug-in version, Sonar settings read lazily from the project's
 * sonar-project.properties, a cached MAC address string, and names taken from Spoon model
 * elements. For the cached fields, an empty string means not loaded yet. While a value is still
 * empty, each call tries to load it again.
 */
package talbetec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.apache.log4j.Logger;

import spoon.reflect.declaration.CtAnnotationType;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtInterface;
import spoon.reflect.reference.CtArrayTypeReference;
import spoon.reflect.reference.CtTypeReference;

import welbenia.IDEUtils;

public class TalbeTecUtils {
    private static String version = "0.3.10";
    private static String sonarURL = "";
    private static String sonarProject = "";
    private static String macAddress = "";
    
    public static String getVersion() {
        return version;
    }
    public static String getSonarProject() {
        // One read of the file fills both Sonar values. A key missing from the file stays empty,
        // and the file is read again on the next call.
        if(sonarProject.isEmpty()) {
            readFromSonarProperties();
        }
        return sonarProject;
    }
    public static String getSonarURL() {
        if(sonarURL.isEmpty()) {
            readFromSonarProperties();
        }
        return sonarURL;
    }
    private static void readFromSonarProperties() {
        String projectDir = IDEUtils.getProject().getPath();
        String sonarConfigFile =  projectDir + File.separator + "sonar-project.properties";
        File f = new File(sonarConfigFile);
        if(f.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A key starts its line, which a comment does not; blanks around = are not the value.
                    if(line.trim().startsWith("sonar.projectKey")) {
                        // The value is everything after the first '=', trimmed, so
                        // "sonar.projectKey = my-app" gives "my-app".
                        sonarProject = line.substring(line.indexOf('=') + 1).trim();
                    } else if(line.trim().startsWith("sonar.host.url")) {
                        sonarURL = line.substring(line.indexOf('=') + 1).trim();
                    }
                }
            } catch (IOException e) {
                Logger.getRootLogger().warn("TalbeTecUtils readFromSonarProperties Exception", e);
            }
        }
    }

    /**
     * Uses the network interface bound to the local host address and writes each byte as two
     * uppercase hex digits joined by hyphens, so bytes 0x0A and 0x1B give "0A-1B". On failure it
     * logs and returns empty, and the next call tries again.
     */
    public static String getMacAddress() {
        if(macAddress.isEmpty()) {
            try {
                InetAddress localhost = InetAddress.getLocalHost();
                if (localhost != null) {
                    NetworkInterface networkInterface = NetworkInterface.getByInetAddress(localhost);
                    if (networkInterface != null) {
                        byte[] mac = networkInterface.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mac.length; i++) {
                            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                        }
                        macAddress = sb.toString();
                    }
                }
            } catch (Exception e) {
                Logger.getRootLogger().warn("TalbeTecUtils getMacAddress Exception", e);
            }
        }

        return macAddress;
    }

    public static String getClassQualifiedName(CtElement element) {
        CtElement parent = element;
        // Climbs the parents until it reaches a class, interface or annotation type, so an element
        // inside a nested type gets the name of the innermost enclosing type.
        while (!(parent instanceof CtClass)
                && !(parent instanceof CtInterface)
                && !(parent instanceof CtAnnotationType)) {
            parent = parent.getParent();
        }
        if (parent instanceof  CtClass) {
            return ((CtClass) parent).getQualifiedName();
        }
        else if (parent instanceof CtInterface) {
            return ((CtInterface) parent).getQualifiedName();
        }
        else if (parent instanceof CtAnnotationType) {
            return ((CtAnnotationType) parent).getQualifiedName();
        }
        return null;
    }

    public static String getTypeSimpleName(CtTypeReference typeReference) {
        String type = typeReference.getSimpleName();
        // Type arguments contribute only their own simple names, so Map<String,List<Integer>>
        // becomes "Map<String,List>". Because the generic case is checked first, only references
        // without type arguments reach the array branch.
        if(typeReference.getActualTypeArguments() != null && !typeReference.getActualTypeArguments().isEmpty()) {
            String[] ats = new String[typeReference.getActualTypeArguments().size()];
            for(int i = 0; i < typeReference.getActualTypeArguments().size(); i++) {
                CtTypeReference at = (CtTypeReference) typeReference.getActualTypeArguments().get(i);
                ats[i] = at.getSimpleName();
            }
            type = type + "<" + String.join(",", ats) + ">";
        } else if(typeReference instanceof CtArrayTypeReference) {
            CtArrayTypeReference arrType = (CtArrayTypeReference) typeReference;
            type = arrType.getArrayType().getSimpleName() + "[]";
        }
        return type;
    }
}
