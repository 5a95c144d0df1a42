/*
 * Command handler that opens a modal two-column dialog. The dialog shows a fixed connection URL
 * and the current interaction and project session values, then lets the user either start the
 * connection or open a landing page in an external browser. Cancel and Connection are enabled only
 * while TalbeTecStarter reports not started, and the landing page button only once it has started.
 * Connecting calls TalbeTecStarter.start with the URL, then toggles those three buttons by their
 * position among the shell's children, so the order in which controls are created matters.
 */
package melravel.handlers;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

import talbetec.TalbeTecStarter;

public class TalbeTecHandler extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
	    Display display = window.getShell().getDisplay();
	    
	    // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
	    // open; execute does not wait for the dialog to close and returns right after open.
	    final Shell shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.BORDER);
	    GridLayout shell_gridLayout = new GridLayout();
	    // Two columns pair each label with its text field; each button without a span takes one
	    // cell, so Cancel and Connection share a row.
	    shell_gridLayout.numColumns = 2;
	    shell_gridLayout.marginWidth = 10;
	    shell.setText("TalbeTec Connection");
	    shell.setLayout(shell_gridLayout);
	    
	    
	    Label urlLabel = new Label(shell, SWT.NONE);
	    urlLabel.setText("WSE URL");
	    final Text urlText = new Text(shell, SWT.READ_ONLY);
	    urlText.setText("http://talbetec-wse.example:80");
	    urlText.setEditable(false);
	    
	    Label sessionLabel = new Label(shell, SWT.NONE);
	    sessionLabel.setText("WSE Session");
	    Text sessionText = new Text(shell, SWT.READ_ONLY);
	    // Both session fields are filled once, when the dialog is built, and are not updated by
	    // connecting.
	    sessionText.setText(TalbeTecStarter.getInteractionSession());
	    sessionText.setEditable(false);
	    
	    Label projectSessionLabel = new Label(shell, SWT.NONE);
	    projectSessionLabel.setText("WSE Project Session");
	    Text projectSessionText = new Text(shell, SWT.READ_ONLY);
	    projectSessionText.setText(TalbeTecStarter.getProjectSession());
	    projectSessionText.setEditable(false);
	    
	    Button connectionCancel = new Button(shell, SWT.PUSH);
	    connectionCancel.setText("Cancel");
	    connectionCancel.setEnabled(!TalbeTecStarter.isStarted());
	    connectionCancel.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	    connectionCancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	    
	    Button connectionValidate = new Button(shell, SWT.PUSH);
	    connectionValidate.setText("Connection");
	    connectionValidate.setEnabled(!TalbeTecStarter.isStarted());
	    connectionValidate.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The URI is parsed from the read-only field; if parsing fails, the trace is
					// printed and the buttons keep their state.
					TalbeTecStarter.start(new URI(urlText.getText()));
					// The last three children are the cancel, connection and landing page buttons
					Control[] controls = shell.getChildren();
					// Positions are counted from the end: with nine children (three labels, three
					// texts, three buttons), indices 6, 7 and 8 are Cancel, Connection and landing
					// page. Adding a control after the landing page button would shift these.
					controls[controls.length - 3].setEnabled(false);
					controls[controls.length - 2].setEnabled(false);
					controls[controls.length - 1].setEnabled(true);
					
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	    connectionValidate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	    // Pressing Enter in the dialog triggers Connection.
	    shell.setDefaultButton(connectionValidate);
	    
	    Button talbetecLandingPage = new Button(shell, SWT.PUSH);
	    talbetecLandingPage.setText("TalbeTec Landing Page");
	    talbetecLandingPage.setEnabled(TalbeTecStarter.isStarted());
	    talbetecLandingPage.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				String url = "http://talbetec-landing.example/TalbeTec/landingPage.html";
				// Session values are read at click time, so they reflect the state after start
				// rather than the text shown in the dialog.
				url += "?sessionId=" + TalbeTecStarter.getInteractionSession();
				url += "&projectSessionId=" + TalbeTecStarter.getProjectSession();
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
				} catch (PartInitException | MalformedURLException e1) {
					e1.printStackTrace();
				}
				// The dialog is disposed whether or not opening the browser succeeded.
				shell.dispose();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	    GridData landingPageData = new GridData(GridData.VERTICAL_ALIGN_END);
	    // Spanning both columns with horizontal fill puts the button on its own row at full dialog
	    // width.
	    landingPageData.horizontalSpan = 2;
	    landingPageData.horizontalAlignment = SWT.FILL;
	    talbetecLandingPage.setLayoutData(landingPageData);
	    shell.pack();
	    shell.open();
	    return null;
	    
	}

}
