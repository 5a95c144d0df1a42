package welbenia;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

import talbetec.TalbeTecStarter;

/**
 * Checks the resource given at construction, not delta.getResource().
 */
class ResourceDeltaVisitor implements IResourceDeltaVisitor {
	public boolean visit(IResourceDelta delta) throws CoreException {
		switch (delta.getKind()) {
	    case IResourceDelta.CHANGED:
	    	if (res != null && res.getType() == IResource.FILE && res.getFileExtension().equals("java")) {
				String path = res.getLocation().toString();
				
				TalbeTecStarter.updateAndSend(path, IDEUtils.getFQNFromPath(path));
			}
	    	break;
	    default:
	        break;
		}
		// Returning false stops at the root delta, so child deltas are not visited.
		return false;
	}

    final ResourceChangeHandler owner;
    private final IResource res;

    ResourceDeltaVisitor(ResourceChangeHandler owner, IResource resource) {
        this.owner = owner;
        this.res = resource;
    }
}
