/*
 * Keeps the receiving side in step with workbench editors through TalbeTecStarter and
 * TalbeTecMessages. Class names come from IDEUtils.compilationsUnits under "/" plus the part's
 * tooltip path, so they resolve only for units that IDEUtils.refreshCompilationUnits has cached;
 * otherwise activation sends an empty name. The caret listeners attached in partOpened are what
 * drive CaretUpdateListener's method highlighting.
 */
package welbenia;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

import talbetec.TalbeTecMessages;
import talbetec.TalbeTecStarter;

/**
 * Reports editor activation and closing to TalbeTec and adds a caret listener to each opened editor.
 */
class EditorPartListener implements IPartListener2 {

	/**
	 * When an editor is activated
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Views and other non-editor parts are ignored.
		if (partRef instanceof IEditorReference) {
			String path = "";
			String fqn ="";
			IEditorReference eRef = (IEditorReference) partRef;
			try {
				// Only editors of workspace files are followed, not a compare editor, say.
				if (!(eRef.getEditorInput() instanceof IFileEditorInput))
					return;
				IFileEditorInput fei = (IFileEditorInput) eRef.getEditorInput();
				path = fei.getFile().getLocation().toString();
			} catch (PartInitException e) {
				e.printStackTrace();
			}
			
			// The path is still empty only when reading the input threw; the file of
			// IDEUtils.editorPart, the editor it last recorded, is used instead.
			if (path.equals("")) {
				IFileEditorInput fei = (IFileEditorInput) IDEUtils.editorPart.getEditorInput();
				path = fei.getFile().getLocation().toString();
			}
			fqn = IDEUtils.getFQNFromPath(partRef.getTitleToolTip());
			TalbeTecStarter.updateAndSend(path,fqn);
		}
	}

	/**
	 * When an editor is closed
	 */
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if (!(partRef instanceof IEditorReference))
			return;
		// Without a cached unit that declares a type, the editor title, such as a file name, is
		// sent as the class name.
		String fqn = partRef.getTitle();
		String path = partRef.getTitleToolTip();
		ICompilationUnit cu = IDEUtils.compilationsUnits.get("/"+path);
		try {
			if(cu != null && cu.getTypes().length > 0) {
				fqn = cu.getTypes()[0].getFullyQualifiedName();
			}
			
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		
		TalbeTecMessages.sendRemoveClassMessage(fqn);
	}

	/**
	 * When an editor is opened
	 */
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Only a text editor gets a caret listener, one per opened editor, and none is removed here.
		if (!(partRef.getPart(false) instanceof AbstractDecoratedTextEditor))
			return;
		IEditorReference editorRef = (IEditorReference)partRef;
		// getEditor(false) does not restore the editor; the check above has already made sure it
		// is a text editor. The text widget comes from the editor's Control adapter, and the
		// document comes from its provider for the current input.
		AbstractDecoratedTextEditor editor = (AbstractDecoratedTextEditor) editorRef.getEditor(false);
	    StyledText sText = (StyledText) editor.getAdapter(Control.class);
	    IDocumentProvider provider = editor.getDocumentProvider();
	    IDocument document = provider.getDocument(editor.getEditorInput());    
	    sText.addCaretListener(new CaretUpdateListener(editor, sText, document));
	}

	/**
	 * The remaining part events need no action.
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {}

}
