/*
 * Holds the workbench state shared by the listeners and messaging code, and wraps the Eclipse
 * calls they make. getEclipseProject caches the workbench, window, page and active editor, and the
 * methods that open, select, close or list editors read that page, so it must have found one
 * first. refreshCompilationUnits fills two unit caches, one by workspace path and one by first
 * type name, and every lookup here uses them. Editor actions are queued with asyncExec in call
 * order, and the shared editorPart carries the editor opened by openJavaFile to the selection or
 * scroll queued right after it.
 */
package welbenia;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.notifications.NotificationPopup;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

import talbetec.TalbeTecProject;

public class IDEUtils {
	public static enum NotificationType {
		ERROR,
		INFO,
		WARNING;
	}
	
	/**
	 * Compilation units keyed by workspace path, e.g. "/proj/src/a/A.java"; EditorPartListener and
	 * getFQNFromPath look them up by prefixing "/" to a relative path. refreshCompilationUnits
	 * only adds or replaces entries.
	 */
	static HashMap<String, ICompilationUnit> compilationsUnits = new HashMap<String, ICompilationUnit>();
	/**
	 * The same units keyed by their first type's qualified name; units that declare no type are
	 * absent, so the open, highlight, scroll and close methods ignore them.
	 */
	private static HashMap<String, ICompilationUnit> compilationsUnitsFQN = new HashMap<String, ICompilationUnit>();
	private static IWorkbench workbench = null;
	private static IWorkbenchWindow workbenchWindow = null;
	private static IWorkbenchPage workbenchPage = null;
	/**
	 * The editor last recorded, written by getEclipseProject, refreshCompilationUnits and the
	 * UI-thread open in openJavaFile, and read by the queued selection and scroll actions.
	 */
	static IEditorPart editorPart = null;
	public static IProject activeProject = null;
	public static IJavaProject activeJavaProject;
	public static ICompilationUnit activeUnit = null;
	public static String activeUnitFQN = "";
	/**
	 * The last method sent by CaretUpdateListener, written as return type, a space, then the name.
	 */
	public static String activeMethod = "";
	private static String sourceDir = null;
	/** The shells of the notification popups still open, oldest first. */
	private static ArrayList<Shell> openPopups = new ArrayList<Shell>();
	
	
	public static String getApplicationName() {
		return "Eclipse";
	}
	
	public static IProject getEclipseProject() {
		// Computed once, so later calls return the cached project even when another project's
		// editor becomes active. Returns null while no window, page or active editor exists, and
		// leaves set whichever workbench fields were reached.
		if (activeProject == null) {
			workbench = PlatformUI.getWorkbench();
			
			if (workbench != null) {
				workbenchWindow = workbench.getActiveWorkbenchWindow(); 
				
				if (workbenchWindow != null) {
					workbenchPage = workbenchWindow.getActivePage();
					if (workbenchPage != null) {
						editorPart =  workbenchPage.getActiveEditor();
						if (editorPart != null) {
								IFileEditorInput input = (IFileEditorInput) editorPart.getEditorInput();
								IFile file = input.getFile();
								activeProject = file.getProject();
								
								
								return activeProject;
						}
					}
				}
			}
			
			
			return null;
		}
		return activeProject;
	}
	
	public static TalbeTecProject getProject() {
		// Always returns an object; without a project, its name, path and project stay unset.
		TalbeTecProject p = new TalbeTecProject();
		IProject project = getEclipseProject();
		if (project != null) {
			 p.setName(project.getName());
			 p.setPath(project.getLocation().toString());
			 p.setActualProject(project);
		}

		return p;
	}
	
	public static String getSourceDir() {
		if (sourceDir == null)
			findSourceDir(getProject());
		
		return sourceDir;
	}
	
	private static String findSourceDir(TalbeTecProject project) {
		if (sourceDir == null) {
			IProject iProject = (IProject) project.getActualProject();
			File basePath = iProject.getLocation().toFile();
			// Prefers the project's src folder; when that is missing or is a file,
			// app/src/main/java is used without checking that it exists. E.g. a project at /w/p
			// without src gives /w/p/app/src/main/java.
			File dir = new File(basePath, "src");
			
			if (dir == null || !dir.exists() || (dir.exists() && !dir.isDirectory())) {
				try {
					dir = new File(basePath, "app/src/main/java");
				} catch (Exception e) {
					Logger.getRootLogger().warn("IDEUtils findSourceDir Exception", e);
				}
			}
			
			sourceDir  = dir.getAbsolutePath();
		}
		
		return sourceDir;
	}
	
	public static void refreshCompilationUnits() {
		// Rebuilds both caches from every package fragment of the active project's Java project; a
		// unit with no types is stored only by path.
		activeJavaProject = JavaCore.create(getEclipseProject());
		try {
			for(IPackageFragment pf : activeJavaProject.getPackageFragments()) {
			      for(ICompilationUnit unit : pf.getCompilationUnits()) {
			    	  compilationsUnits.put(unit.getPath().toString(), unit);
			    	  if (unit.getTypes().length != 0)
			    		  compilationsUnitsFQN.put(unit.getTypes()[0].getFullyQualifiedName(), unit);
			      }
			  }
			// Records the unit and first type name of the current editor, when it is a Java one.
			editorPart = workbenchPage.getActiveEditor();
			if (editorPart != null && JavaUI.getEditorInputJavaElement(editorPart.getEditorInput()) instanceof ICompilationUnit unit) {
				activeUnit = unit;
				activeUnitFQN = activeUnit.getTypes()[0].getFullyQualifiedName();
			}
			
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<String> getOpenedJavaFiles() {
		ArrayList<String> javaFiles = new ArrayList<>();
		try {
			// Refreshes the caches first so that units of newly opened files are found; any
			// failure ends the scan and returns the names collected so far.
			refreshCompilationUnits();
			
			for (IEditorReference er : workbenchPage.getEditorReferences()) {
				if (er.getEditorInput() instanceof IFileEditorInput) {
					IFileEditorInput fei = (IFileEditorInput) er.getEditorInput();
					if ("java".equals(fei.getFile().getFileExtension())) {
						// getFullPath gives the same workspace path format that is used as the
						// cache key, and only units with a type add their first type's name.
						String key = fei.getFile().getFullPath().toString();
						ICompilationUnit cu = compilationsUnits.get(key);
						if (cu != null && cu.getTypes().length!=0)
							javaFiles.add(cu.getTypes()[0].getFullyQualifiedName());
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return javaFiles;
	}
	
	/**
	 * Shows a notification popup in the workbench, on the UI thread, without blocking. Before
	 * getEclipseProject has found the workbench there is nowhere to show it. The message wraps to
	 * the popup's width, its <br> break the line and its <a href='url'>text</a> open url in the
	 * system browser. A new popup opens above those still open.
	 */
	public static void notify(String title, String message, NotificationType type) {
		if (workbench == null)
			return;
		Display display = workbench.getDisplay();
		// Everything below runs on the UI thread, which is also where the dispose listener runs,
		// so openPopups is touched only there.
		display.asyncExec(() -> {
			NotificationPopup popup = NotificationPopup.forDisplay(display).title(title, true).content(parent -> {
				Link link = new Link(parent, SWT.WRAP);
				// E.g. "Saved<br>Done" shows as two lines; href values in single quotes are
				// rewritten in double quotes.
				link.setText(message.replace("<br>", "\n").replaceAll("href='([^']*)'", "href=\"$1\""));
				link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
					try {
						// For a Link selection, e.text is the href of the clicked anchor; a
						// malformed URL or a browser failure is only logged.
						workbench.getBrowserSupport().getExternalBrowser().openURL(new URL(e.text));
					} catch (Exception ex) {
						Logger.getRootLogger().warn("IDEUtils notify link Exception", ex);
					}
				}));
				// The 340-pixel width hint is what makes the wrapped text fit the popup.
				GridDataFactory.fillDefaults().grab(true, false).hint(340, SWT.DEFAULT).applyTo(link);
				return link;
			}).build();
			popup.create();
			Shell shell = popup.getShell();
			// Each popup still open raises the new one by its height plus a 5-pixel gap, e.g. open
			// popups 80 and 100 high give above = 190.
			int above = 0;
			for (Shell open : openPopups)
				above += open.getSize().y + 5;
			shell.setLocation(shell.getLocation().x, shell.getLocation().y - above);
			openPopups.add(shell);
			// A closed popup stops counting toward the offset, but popups already open keep their
			// place.
			shell.addDisposeListener(e -> openPopups.remove(shell));
			popup.open();
		});
	}
	
	public static void openJavaFile(final String fqn) {
		// Unknown names do nothing; the editor is chosen by file name, and the open is only
		// queued, so editorPart changes later, on the UI thread.
		ICompilationUnit unit = compilationsUnitsFQN.get(fqn);
		
		if (unit != null) {
			IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(unit.getPath().toFile().getName());
			final IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(unit.getPath());
			
			runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					try {
						editorPart = workbenchPage.openEditor(new FileEditorInput(f), desc.getId());
					} catch (PartInitException e) {
						// No editor then, so the selection or scroll queued after the open does nothing.
						editorPart = null;
						Logger.getRootLogger().warn("IDEUtils openJavaFile Exception", e);
					}
				}
			});
		}
		
	}
	
	public static void highlightMethod(String fqn, String methodName, String[] methodParameters) {
		openJavaFile(fqn);
		ICompilationUnit unit = compilationsUnitsFQN.get(fqn);
		if (unit != null) {
			try {
				IType type = unit.getTypes()[0];
				// A one-element array gives the Runnable a final reference while the loop may
				// still replace the match.
				final IMethod method[] = new IMethod[1];
				for (IMethod meth : type.getMethods()) {
					// A method matches by name ignoring case, by parameter count, and by each
					// parameter name, not its type; the last match wins. E.g. "add" with ["a",
					// "b"] matches add(int a, int b).
					if (meth.getElementName().equalsIgnoreCase(methodName)) {
						boolean ok = meth.getNumberOfParameters() == methodParameters.length;
						for (int j = 0; j < meth.getNumberOfParameters() && j < methodParameters.length && ok; j++) {
							ok &= meth.getParameterNames()[j].equalsIgnoreCase(methodParameters[j]);
						}
						if (ok)	method[0] = meth;
					}
				}
				
				// editorPart is read when the Runnable runs, after the open queued by openJavaFile.
				runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						// With no match the file is still opened, but nothing is selected.
						if (method[0]!= null && editorPart instanceof CompilationUnitEditor)
							((CompilationUnitEditor) editorPart).setSelection(method[0]);
					}
				});
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void highlightAttribute(String fqn, String attributeName) {
		openJavaFile(fqn);
		ICompilationUnit unit = compilationsUnitsFQN.get(fqn);
		if (unit != null) {
			try {
				IType type = unit.getTypes()[0];
				// getField returns a handle without looking up whether the field exists.
				final IField field = type.getField(attributeName);
				runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						if (editorPart instanceof CompilationUnitEditor)
							((CompilationUnitEditor) editorPart).setSelection(field);
					}
				});
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the editor of the class cached under that name, asking to save it when it is dirty.
	 */
	public static void closeElement(String fqn) {
		ICompilationUnit unit = compilationsUnitsFQN.get(fqn);
		if (unit != null) {
			final IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(unit.getPath());
			runInDisplayThread(new Runnable() {
				@Override
				public void run() {
					// Searches the page for an editor on the same file; if none is open, there is
					// nothing to close.
					IEditorPart editor = workbenchPage.findEditor(new FileEditorInput(f));
					if (editor != null)
						workbenchPage.closeEditor(editor, true);
				}
			});
		}
	}
	
	public static void scrollToLine(String fqn, final int line) {
		openJavaFile(fqn);
		ICompilationUnit unit = compilationsUnitsFQN.get(fqn);
		if (unit != null) {
			try {
				IType type = unit.getTypes()[0];
				runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						// Reads the static field when the Runnable runs, after the open.
						if (!(IDEUtils.editorPart instanceof ITextEditor))
							return;
						ITextEditor te = (ITextEditor) IDEUtils.editorPart;
						IDocument document= te.getDocumentProvider().getDocument(te.getEditorInput());
						IRegion lineInfo = null;
						if (document!= null) {
							try {
								lineInfo = document.getLineInformation(line - 1);
							} catch (BadLocationException e1) {}
							
							if (lineInfo!= null)
								te.selectAndReveal(lineInfo.getOffset(), lineInfo.getLength());
						}
					}
				});
				
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}
	}

	
	static String getFQNFromPath(String path) {
		String fqn = "";
		// path is a workspace path without its leading slash, e.g. "proj/src/a/A.java"; an
		// uncached path, or a unit without types, gives "".
		ICompilationUnit cu = compilationsUnits.get("/"+path);
		try {
			if(cu != null && cu.getTypes().length > 0) {
				fqn = cu.getTypes()[0].getFullyQualifiedName();
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return fqn;
	}
	//facility to run code on Display thread
	public static void runInDisplayThread(final Runnable runnable) {
		// Queued straight from the caller, which never blocks, so runnables reach the UI thread in
		// the order of the calls.
		Display.getDefault().asyncExec(runnable);
	}
	
	//Listeners for editor switching and resource changes
	public static void startIDEListener() {
		// Needs workbenchPage from getEclipseProject. The part listener reports editor events, and
		// the POST_CHANGE resource listener re-sends changed Java files.
		EditorPartListener partListener = new EditorPartListener();
		workbenchPage.addPartListener(partListener);
		
		IResourceChangeListener listener = new ResourceChangeHandler();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);

		// The text editors already open get their caret listener as the ones opened later do.
		for (IEditorReference editorRef : workbenchPage.getEditorReferences()) {
			if (editorRef.getEditor(false) instanceof AbstractDecoratedTextEditor)
				partListener.partOpened(editorRef);
		}
	}

}
