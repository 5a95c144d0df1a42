#!/usr/bin/env bash
# Starts Debian's Eclipse 4.26 (platform and JDT UI) with the built TalbeTec plug-in
# (mvn -B package first), under the user's display or under Xvfb where there is none, and beside
# it the stand-ins of stubs/: the WSE service and the TalbeTec site, on the hosts the code names,
# which are mapped to this machine. Needs root for apt, /etc/hosts and port 80.
# Usage: ./start.sh [eclipse arguments]
#   env: WS=<workspace> (default .eclipse/ws), EXTRA_BUNDLES="a.jar ..." more bundles to load,
#        VMARGS="-Dx=y ..." more JVM arguments
# Quit Eclipse with File > Exit. Logs: .eclipse/stubs.log (stand-ins), .eclipse/xvfb.log.
set -e
cd "$(dirname "$0")"
S=$PWD/.eclipse; P=$S/plugins; CFG=$S/config; WS=${WS:-$S/ws}
DEB=/usr/lib/eclipse/plugins; J=/usr/share/java
PLUGIN=$(ls $PWD/target/talbetec-*.jar)
mkdir -p $S

# Debian's packages: Eclipse and the libraries its bundles need but do not depend on, X, D-Bus
PKGS="libeclipse-jdt-ui-java libeclipse-ui-ide-application-java libeclipse-ui-browser-java
  libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java libeclipse-ui-themes-java
  libeclipse-e4-ui-swt-gtk-java libeclipse-e4-ui-workbench3-java libequinox-launcher-java
  libequinox-app-java libequinox-event-java libfelix-scr-java libswt-gtk-4-java libswt-gtk-4-jni
  libswt-cairo-gtk-4-jni libosgi-compendium-java libbatik-java libcommons-jxpath-java libbcprov-java
  libbcpg-java libservlet-api-java libgtk-3-0 xvfb x11-utils dbus libglib2.0-bin nodejs"
command -v npm >/dev/null || PKGS="$PKGS npm"
dpkg -s $PKGS >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $PKGS; }

# The hosts the code names, the log mail host included, are this machine
for h in talbetec-wse.example talbetec-news.example talbetec-landing.example smtp.gmail.com; do
  grep -qE "[[:space:]]$h([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done

# The stand-ins: WSE service and TalbeTec site, on port 80
[ -d stubs/node_modules ] || (cd stubs && npm install --no-audit --no-fund -s)
if ! { [ -f $S/stubs.pid ] && kill -0 $(cat $S/stubs.pid) 2>/dev/null; }; then
  node stubs/server.js >> $S/stubs.log 2>&1 &
  echo $! > $S/stubs.pid
fi

# Once: the Debian bundles whose manifests Equinox cannot use, rebuilt into $P
manifest() { # file symbolic-name version exports [header ...]
  local f=$1; { printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\n' $2 $3
    for h in "${@:5}"; do echo "$h"; done
    echo "Export-Package: $4" | fold -w 70 | sed '2,$s/^/ /'; } > $f
}
packages() { (cd $1 && find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||;s|/|.|g'); }
if [ ! -f $P/.done ]; then
  W=$S/tmp; rm -rf $P $W; mkdir -p $P $W/swt $W/cmpn $W/prefs/org/osgi/service
  # SWT: the version jface.text asks for, and every package exported (e4.ui.swt.gtk uses internal.gtk)
  unzip -q $J/swt4.jar -d $W/swt
  tr -d '\r' < $W/swt/META-INF/MANIFEST.MF | awk '/^[^ ]/{skip=/^(Export-Package|Bundle-Version|Manifest-Version|Bundle-ManifestVersion|Bundle-SymbolicName):/} !skip && NF' > $W/swt.h
  rm $W/swt/META-INF/MANIFEST.MF
  mapfile -t headers < $W/swt.h
  manifest $W/swt.mf org.eclipse.swt 3.122.0.debian "$(packages $W/swt | paste -sd,)" "${headers[@]}"
  jar --create --file $P/org.eclipse.swt_3.122.0.jar --manifest $W/swt.mf -C $W/swt .
  # OSGi compendium: no OSGi headers; each package exported at the version of its package-info
  unzip -q $J/osgi.cmpn-7.0.0.jar -d $W/cmpn -x 'META-INF/*'
  exports=$(javap -v -cp $W/cmpn $(cd $W/cmpn && find org -name package-info.class | sed 's|\.class$||;s|/|.|g') \
    | awk '/^Classfile/{n=$2; sub(".*/cmpn/","",n); sub("/package-info.class","",n); gsub("/",".",n)}
           /value="[0-9.]+"/ && n!="" {match($0,/"[0-9.]+"/); v=substr($0,RSTART,RLENGTH)
             if (n !~ /^org\.osgi\.service\.(log|component|prefs)/) printf "%s%s;version=%s", (c++?",":""), n, v; n=""}')
  manifest $W/cmpn.mf osgi.cmpn 7.0.0 "$exports" "DynamicImport-Package: *"
  jar --create --file $P/osgi.cmpn_7.0.0.jar --manifest $W/cmpn.mf -C $W/cmpn .
  # org.eclipse.equinox.preferences requires a bundle named org.osgi.service.prefs
  cp -r $W/cmpn/org/osgi/service/prefs $W/prefs/org/osgi/service/
  manifest $W/prefs.mf org.osgi.service.prefs 1.1.1 'org.osgi.service.prefs;version="1.1.1"'
  jar --create --file $P/org.osgi.service.prefs_1.1.1.jar --manifest $W/prefs.mf -C $W/prefs .
  # Bouncy Castle, imported by p2, which org.eclipse.ui.ide requires: no OSGi headers
  for b in bcprov bcpg; do
    mkdir -p $W/$b && unzip -q $J/$b.jar -d $W/$b -x 'META-INF/*'
    manifest $W/$b.mf $b 1.72.0 "$(packages $W/$b | sed 's/$/;version="1.72.0"/' | paste -sd,)" "DynamicImport-Package: *"
    jar --create --file $P/${b}_1.72.0.jar --manifest $W/$b.mf -C $W/$b .
  done
  rm -rf $W; touch $P/.done
fi

# The bundles: Debian's but the framework and the launcher, the rebuilt ones, TalbeTec
bundles=""
for f in $DEB/*.jar $J/{icu4j,atinject-jsr330-api,geronimo-annotation-1.3-spec,org.apache.felix.scr,xml-apis-ext,batik-css,batik-util,batik-i18n,batik-gui-util,commons-jxpath,jna,jna-platform,xz,servlet-api}.jar \
         $P/*.jar $PLUGIN $EXTRA_BUNDLES; do
  f=$(readlink -f $f)
  case $(basename $f) in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*|org.eclipse.osgi.services_*|org.eclipse.equinox.simpleconfigurator_*|org.eclipse.equinox.console_*) continue;;
    org.apache.felix.scr*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) f="$f@2:start";;
    org.eclipse.core.runtime_*) f="$f@4:start";;
  esac
  bundles="$bundles,reference\\:file\\:$f"
done
mkdir -p $CFG
cat > $CFG/config.ini <<EOF
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
osgi.framework=file\\:$(ls $DEB/org.eclipse.osgi_*.jar)
osgi.install.area=file\\:$S/install/
eclipse.application=org.eclipse.ui.ide.workbench
EOF
printf 'org.eclipse.ui/defaultPerspectiveId=org.eclipse.jdt.ui.JavaPerspective\norg.eclipse.urischeme/skipAutoRegistration=true\n' > $CFG/customization.ini

# The display: the user's, or Xvfb; a session bus for SWT
if [ -z "$DISPLAY" ]; then
  export DISPLAY=:99
  xdpyinfo >/dev/null 2>&1 || { Xvfb :99 -screen 0 1600x1000x24 -nolisten tcp > $S/xvfb.log 2>&1 &
    for i in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done; }
fi
[ -n "$DBUS_SESSION_BUS_ADDRESS" ] || export DBUS_SESSION_BUS_ADDRESS=$(dbus-daemon --session --fork --print-address)
export NO_AT_BRIDGE=1 GDK_BACKEND=x11

mkdir -p $WS
exec java -Xmx2g $VMARGS -cp $(ls $DEB/org.eclipse.equinox.launcher_*.jar) org.eclipse.equinox.launcher.Main \
  -configuration $CFG -data $WS -nosplash -consoleLog -clean -pluginCustomization $CFG/customization.ini \
  -application org.eclipse.ui.ide.workbench "$@"
