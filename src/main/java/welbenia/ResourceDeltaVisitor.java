package welbenia;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

import talbetec.TalbeTecStarter;

/**
 * Re-analyses and re-sends each changed .java file, visiting the whole delta tree.
 */
class ResourceDeltaVisitor implements IResourceDeltaVisitor {
	public boolean visit(IResourceDelta delta) throws CoreException {
		switch (delta.getKind()) {
	    case IResourceDelta.CHANGED:
	    	IResource res = delta.getResource();
	    	if (res.getType() == IResource.FILE && "java".equals(res.getFileExtension())) {
				String path = res.getLocation().toString();
				
				// The name is looked up by workspace path, Spoon reads the file's location.
				TalbeTecStarter.updateAndSend(path, IDEUtils.getFQNFromPath(res.getFullPath().makeRelative().toString()));
			}
	    	break;
	    default:
	        break;
		}
		return true;
	}
}
