package com.calvetro.netools.ui.dialogs;

import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Project;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that asks the name of a new network design. The name is trimmed, must not be empty and
 * must differ from the name of every design already in the project (exact, case-sensitive match,
 * as in Project.addNetworkDesign). On OK the design is created, but not added to the project:
 * the caller reads it with getNetworkDesign() and adds it itself.
 */
public class NewDesignDialog extends TitleAreaDialog {

	private final Project project;
	private Text designNameText;
	private NetworkDesign networkDesign;

	public NewDesignDialog(Shell parentShell, Project project) {
		super(parentShell);
		this.project = project;
	}

	@Override
	public void create() {
		super.create();
		setTitle("New Network Design");
		setMessage("Enter the name of the new network design");
		// OK stays disabled until a valid name is typed; the empty field is not reported yet.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("New Network Design");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(new GridLayout(2, false));

		Label lblDesignName = new Label(container, SWT.NONE);
		lblDesignName.setText("Design Name:");

		designNameText = new Text(container, SWT.BORDER);
		designNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		designNameText.addListener(SWT.Modify, event -> {
			boolean valid = validate();
			Button okButton = getButton(IDialogConstants.OK_ID);
			if (okButton != null) {
				okButton.setEnabled(valid);
			}
		});
		return area;
	}

	/**
	 * Checks run in order and stop at the first failure, which sets its own message.
	 */
	private boolean validate() {
		String name = designNameText.getText().trim();
		if (name.isEmpty()) {
			setErrorMessage("Design name cannot be empty");
			return false;
		}
		if (project != null) {
			for (NetworkDesign design : project.getNetworkDesigns()) {
				if (name.equals(design.getDesignName())) {
					setErrorMessage("A network design with the same name already exists in the project");
					return false;
				}
			}
		}
		setErrorMessage(null);
		return true;
	}

	@Override
	protected void okPressed() {
		if (validate()) {
			networkDesign = new NetworkDesign(designNameText.getText().trim());
			super.okPressed();
		}
	}

	/**
	 * The design created by OK, or null when the dialog was cancelled.
	 */
	public NetworkDesign getNetworkDesign() {
		return networkDesign;
	}
}
