package talbetec;

/**
 * The project under analysis, as IDEUtils.getProject gives it. actualProject holds the Eclipse
 * IProject.
 */
public class TalbeTecProject {
    private String name;
    private String path;
    private Object actualProject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getActualProject() {
        return actualProject;
    }

    public void setActualProject(Object actualProject) {
        this.actualProject = actualProject;
    }
}
