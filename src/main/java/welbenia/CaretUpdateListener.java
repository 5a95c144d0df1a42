/*
 * Sends a highlightMethod message each time the caret in one text editor enters a different
 * method. On each caret move it maps the caret to a document offset and a 1-based line, reparses
 * the editor's compilation unit, and climbs from the node at the caret to the enclosing method
 * declaration. It then compares "returnType name" with IDEUtils.activeMethod, the shared record of
 * the last method sent. The message is a copy of the class JSON cached by Starter, extended with
 * the chosen method entry and the line.
 */
package welbenia;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.processors.launcher.Starter;

import talbetec.TalbeTecStarter;

class CaretUpdateListener implements CaretListener {
	
    private final AbstractDecoratedTextEditor editor;
    private final StyledText sText;
    private final IDocument document;

    CaretUpdateListener(AbstractDecoratedTextEditor editor, StyledText text, IDocument document) {
        this.editor = editor;
        this.sText = text;
        this.document = document;
    }
    
	public void caretMoved(CaretEvent event) {
        ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
        int offset = 0;

        // With folding, widget and document offsets differ, so the viewer's own mapping is used;
        // otherwise the visible region's start is added to the widget caret offset.
        if (viewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 tv = (ITextViewerExtension5) viewer;
            offset = tv.widgetOffset2ModelOffset(event.caretOffset);
        } else {
            offset = viewer.getVisibleRegion().getOffset() + sText.getCaretOffset();
        }
        int lineNumber;
		try {
			// Document lines count from 0, hence the +1; an offset outside the document throws
			// BadLocationException, which is caught below, and nothing is sent.
			lineNumber = document.getLineOfOffset(offset)+1;
			System.out.println("CaretChanged => "+lineNumber);
			//parse the unit of this listener's editor into an AST
			ICompilationUnit unit = (ICompilationUnit) JavaUI.getEditorInputJavaElement(editor.getEditorInput());
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			//set kind of code
			parser.setKind(ASTParser.K_COMPILATION_UNIT);
			//set source
			parser.setSource(unit);
			parser.setResolveBindings(true);
			CompilationUnit cu = (CompilationUnit) parser.createAST(null);
			// Finds the node covering the one-character range at the caret; the loop then climbs
			// parents until it reaches a method declaration or the root.
			ASTNode n = NodeFinder.perform(cu,offset,1);
			while (!(n instanceof MethodDeclaration) && n.getParent()!=null) {
				n = n.getParent();
			}
			if (!(n instanceof MethodDeclaration)) return;
			MethodDeclaration md = (MethodDeclaration) n;
			String methodName = md.getName().getFullyQualifiedName();
			// Constructors have no return type, so their key becomes the name with a leading
			// space.
			String returnType = md.getReturnType2() == null ? "" : md.getReturnType2().toString();
			// activeMethod is set only after a send succeeds, so a failed send is retried on the
			// next caret move.
			if (IDEUtils.activeMethod.equals(returnType+" "+methodName)) return;
			
			try {
				// A copy, so that the cached class JSON stays a createOrUpdateUML message.
				JSONObject cached = Starter.getGlobalJson().getJSONObject(unit.getTypes()[0].getFullyQualifiedName());
				JSONObject o = new JSONObject(cached, JSONObject.getNames(cached));
				int methodIndex = 0;
				JSONArray methods = o.getJSONObject("classInfo").getJSONArray("methods");
				for(int i = 0; i < methods.length(); i++) {
					JSONObject methodObject = methods.getJSONObject(i);
					// The last entry matching both name and type wins, and with no match index 0
					// stays, so the first method is sent; e.g. methods run:void and get:int, with
					// the caret in int get, give index 1.
					if (methodObject.getString("name").equals(methodName) && methodObject.getString("type").equals(returnType))
						methodIndex = i;
				}
				JSONObject selectedMethod = methods.getJSONObject(methodIndex);
				o.put("action", "highlightMethod");
				o.put("selectedMethod", selectedMethod);
				o.put("line", lineNumber);
				TalbeTecStarter.getWse().sendMessage(o, TalbeTecStarter.getInteractionSession());
				
				IDEUtils.activeMethod = returnType+" "+methodName; 
			} catch (JSONException | JavaModelException e1) {
				e1.printStackTrace();
			}
			
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}
}
