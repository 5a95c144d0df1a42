/*
 * Listens to workspace changes and walks each post-change event's resource delta with a
 * ResourceDeltaVisitor, which re-sends every changed Java file; a failure during the walk is only
 * printed.
 */
package welbenia;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

class ResourceChangeHandler implements IResourceChangeListener {

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
			IResourceDelta delta = event.getDelta();
			try {
				delta.accept(new ResourceDeltaVisitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

}
