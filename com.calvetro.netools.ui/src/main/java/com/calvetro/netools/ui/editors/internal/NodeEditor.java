/*
 * Builds a scrollable form that shows and edits the properties of one network node, and publishes
 * itself as the INodeEditor in the application context when the part is created. initEditor
 * creates every widget once, in four collapsible sections, and keeps each in a field. setNode and
 * updateNode then move values between those fields and an INode, so both rely on initEditor having
 * run first. setNode writes each property into a spinner or as text, and updateNode reads the same
 * widgets back, parsing numbers and flags from their text. Colour fields can also be filled from a
 * colour dialog, which writes a hex string.
 */
package com.calvetro.netools.ui.editors.internal;

import com.calvetro.netools.models.INode;
import com.calvetro.netools.models.Node;
import com.calvetro.netools.ui.editors.INetworkEditor;
import com.calvetro.netools.ui.editors.INodeEditor;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.MApplication;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Values live only in the widgets between a setNode and an updateNode call. updateNode therefore
 * writes back whatever the user has typed since, onto whichever node it is given.
 */
public class NodeEditor implements INodeEditor {
	
	private INetworkEditor networkEditor;
	
	private DataBindingContext bindingContext;
	
	private WritableValue<Node> selectedNode;
	/**
	 * Text fields carry string properties and also the double and boolean properties as text.
	 * Spinner fields carry the whole-number properties: border widths, level and size.
	 */
	private Text idText;
	private Spinner borderWidthSpinner;
	private Spinner borderWidthSelectedSpinner;
	private Text opacityText;
	private Text groupText;
	private Text hiddenText;
	private Text labelText;
	private Text labelHighlightBoldText;
	private Spinner levelSpinner;
	private Text massText;
	private Text shapeText;
	private Text physicsText;
	private Spinner sizeSpinner;
	private Text titleText;
	private Text valueText;
	private Text xText;
	private Text yText;
	private Text colorText;
	private Text colorBorderText;
	private Text colorHighlightText;
	private Text colorHighlightBorderText;
	private Text colorHoverText;
	private Text colorHoverBorderText;
	
	/**
	 * Called once by the injection framework after construction, with the part's parent composite.
	 * Controls are created in the order they must appear, because each GridLayout fills its rows
	 * left to right in creation order. Every label must be created directly before its control, or
	 * the pairs shift by one cell.
	 */
	@PostConstruct
	public void initEditor(Composite parent, MApplication app) {
		// Registers this editor in the application context so NetworkView can hand it the
		// selected node.
		app.getContext().set(INodeEditor.class, this);

		// One toolkit styles every section, composite, label, text and button, so the form looks
		// uniform.
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		// The toolkit's colours are released with the part's widgets.
		parent.addDisposeListener(e -> toolkit.dispose());
		bindingContext = new DataBindingContext();
		selectedNode = new WritableValue<>(null, Node.class);

		// The form sits inside a scrolled composite. Expanding both ways stretches the content to
		// the visible area when that area is larger. Scroll bars appear only once the area falls
		// below the minimum size set at the end.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// Parented to the scrolled composite and handed to it as content at the end; it stacks the
		// four sections in one column.
		Composite editorComposite = toolkit.createComposite(scrolledComposite);
		editorComposite.setLayout(new GridLayout(1, false));
		editorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridLayout) editorComposite.getLayout()).marginWidth = 10;
		((GridLayout) editorComposite.getLayout()).marginHeight = 10;

		// General Section
		Section generalSection = toolkit.createSection(editorComposite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		// TWISTIE makes the section collapsible and EXPANDED opens it at start. The client
		// composite must be created with the section as parent before setClient shows it as the
		// section body.
		generalSection.setText("General");
		generalSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite generalComposite = toolkit.createComposite(generalSection);
		// Two columns: a label cell, then a value cell, on each row.
		generalComposite.setLayout(new GridLayout(2, false));
		generalSection.setClient(generalComposite);

		toolkit.createLabel(generalComposite, "ID:");
		idText = toolkit.createText(generalComposite, "", SWT.BORDER);
		idText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(generalComposite, "Label:");
		labelText = toolkit.createText(generalComposite, "", SWT.BORDER);
		labelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(generalComposite, "Group:");
		groupText = toolkit.createText(generalComposite, "", SWT.BORDER);
		groupText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(generalComposite, "Hidden:");
		hiddenText = toolkit.createText(generalComposite, "", SWT.BORDER);
		hiddenText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(generalComposite, "Label Highlight Bold:");
		labelHighlightBoldText = toolkit.createText(generalComposite, "", SWT.BORDER);
		labelHighlightBoldText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(generalComposite, "Level:");
		// Spinners are created directly rather than through the toolkit, so adapt() afterwards
		// gives them the toolkit's colours and styling.
		levelSpinner = new Spinner(generalComposite, SWT.BORDER);
		// Spinners take the whole int range, so no node value is clamped.
		levelSpinner.setValues(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 1, 10);
		levelSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.adapt(levelSpinner);

		// Appearance Section
		Section appearanceSection = toolkit.createSection(editorComposite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		appearanceSection.setText("Appearance");
		appearanceSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite appearanceComposite = toolkit.createComposite(appearanceSection);
		// Three columns: label, value and a Choose button on colour rows. Rows without a button
		// span their value over two columns to keep the grid aligned.
		appearanceComposite.setLayout(new GridLayout(3, false));
		appearanceSection.setClient(appearanceComposite);

		toolkit.createLabel(appearanceComposite, "Border Width:");
		borderWidthSpinner = new Spinner(appearanceComposite, SWT.BORDER);
		borderWidthSpinner.setValues(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 1, 10);
		borderWidthSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.adapt(borderWidthSpinner);

		toolkit.createLabel(appearanceComposite, "Border Width Selected:");
		borderWidthSelectedSpinner = new Spinner(appearanceComposite, SWT.BORDER);
		borderWidthSelectedSpinner.setValues(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 1, 10);
		borderWidthSelectedSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		toolkit.adapt(borderWidthSelectedSpinner);

		toolkit.createLabel(appearanceComposite, "Opacity:");
		opacityText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		opacityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		toolkit.createLabel(appearanceComposite, "Color:");
		colorText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		colorButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens on the part's shell. open() blocks until the user closes it and
				// returns null on cancel, which leaves the field unchanged.
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					// Each channel from 0 to 255 becomes two lowercase hex digits; for example red
					// 255, green 128, blue 0 gives #ff8000.
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorText.setText(colorHex);
					// Only this chooser sets the tint; setNode and typing change the text alone.
					colorText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		toolkit.createLabel(appearanceComposite, "Color Border:");
		colorBorderText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorBorderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorBorderButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		// Same chooser flow as the colour row, writing into the border colour field.
		colorBorderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorBorderText.setText(colorHex);
					colorBorderText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		toolkit.createLabel(appearanceComposite, "Color Highlight:");
		colorHighlightText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorHighlightText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorHighlightButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		colorHighlightButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorHighlightText.setText(colorHex);
					colorHighlightText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		toolkit.createLabel(appearanceComposite, "Color Highlight Border:");
		colorHighlightBorderText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorHighlightBorderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorHighlightBorderButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		// Highlight border chooser, identical to the colour chooser above apart from its target
		// field.
		colorHighlightBorderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorHighlightBorderText.setText(colorHex);
					colorHighlightBorderText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		toolkit.createLabel(appearanceComposite, "Color Hover:");
		colorHoverText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorHoverText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorHoverButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		colorHoverButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorHoverText.setText(colorHex);
					colorHoverText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		toolkit.createLabel(appearanceComposite, "Color Hover Border:");
		colorHoverBorderText = toolkit.createText(appearanceComposite, "", SWT.BORDER);
		colorHoverBorderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button colorHoverBorderButton = toolkit.createButton(appearanceComposite, "Choose...", SWT.PUSH);
		// Hover border chooser, again the same flow with its own target field.
		colorHoverBorderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog colorDialog = new ColorDialog(parent.getShell());
				RGB rgb = colorDialog.open();
				if (rgb != null) {
					String colorHex = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
					colorHoverBorderText.setText(colorHex);
					colorHoverBorderText.setBackground(new Color(parent.getDisplay(), rgb));
				}
			}
		});

		// Position Section
		Section positionSection = toolkit.createSection(editorComposite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		positionSection.setText("Position");
		positionSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite positionComposite = toolkit.createComposite(positionSection);
		// Position and physics rows use the plain two-column label and value layout.
		positionComposite.setLayout(new GridLayout(2, false));
		positionSection.setClient(positionComposite);

		toolkit.createLabel(positionComposite, "X:");
		xText = toolkit.createText(positionComposite, "", SWT.BORDER);
		xText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(positionComposite, "Y:");
		yText = toolkit.createText(positionComposite, "", SWT.BORDER);
		yText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Physics Section
		Section physicsSection = toolkit.createSection(editorComposite, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		physicsSection.setText("Physics");
		physicsSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite physicsComposite = toolkit.createComposite(physicsSection);
		physicsComposite.setLayout(new GridLayout(2, false));
		physicsSection.setClient(physicsComposite);

		toolkit.createLabel(physicsComposite, "Mass:");
		massText = toolkit.createText(physicsComposite, "", SWT.BORDER);
		massText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(physicsComposite, "Physics:");
		physicsText = toolkit.createText(physicsComposite, "", SWT.BORDER);
		physicsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(physicsComposite, "Shape:");
		shapeText = toolkit.createText(physicsComposite, "", SWT.BORDER);
		shapeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(physicsComposite, "Size:");
		sizeSpinner = new Spinner(physicsComposite, SWT.BORDER);
		sizeSpinner.setValues(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 1, 10);
		sizeSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.adapt(sizeSpinner);

		toolkit.createLabel(physicsComposite, "Title:");
		titleText = toolkit.createText(physicsComposite, "", SWT.BORDER);
		titleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		toolkit.createLabel(physicsComposite, "Value:");
		valueText = toolkit.createText(physicsComposite, "", SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Content and minimum size are set only after every row exists. Computing the size earlier
		// would miss the later rows and leave them unreachable by scrolling.
		scrolledComposite.setContent(editorComposite);
		scrolledComposite.setMinSize(editorComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	
	/**
	 * Copies each property of the given node into its widget, replacing whatever is shown, so the
	 * node must not be null. SWT's Text.setText rejects a null string with an
	 * IllegalArgumentException. A node whose string getter returns null therefore stops the copy
	 * at that field, with earlier fields already updated.
	 */
	@Override
	public void setNode(INode node) {
		idText.setText(node.getId());
        // The spinners take the whole int range, so setSelection shows each value as it is.
        borderWidthSpinner.setSelection(node.getBorderWidth());
        borderWidthSelectedSpinner.setSelection(node.getBorderWidthSelected());
        // Doubles are shown in Java's default form, so 0.5 shows as 0.5 and 1 as 1.0.
        // Double.parseDouble in updateNode reads either back to the same value.
        opacityText.setText(String.valueOf(node.getOpacity()));
        groupText.setText(node.getGroup());
        // Booleans show as true or false, which Boolean.parseBoolean in updateNode reads back
        // unchanged.
        hiddenText.setText(String.valueOf(node.isHidden()));
        labelText.setText(node.getLabel());
        labelHighlightBoldText.setText(String.valueOf(node.isLabelHighlightBold()));
        levelSpinner.setSelection(node.getLevel());
        massText.setText(String.valueOf(node.getMass()));
        shapeText.setText(node.getShape());
        physicsText.setText(String.valueOf(node.isPhysics()));
        sizeSpinner.setSelection(node.getSize());
        titleText.setText(node.getTitle());
        valueText.setText(String.valueOf(node.getValue()));
        xText.setText(String.valueOf(node.getX()));
        yText.setText(String.valueOf(node.getY()));
        
		// Colour strings are shown verbatim, and the field background keeps whatever tint it had.
		colorText.setText(node.getColor());
		colorBorderText.setText(node.getColorBorder());
		colorHighlightText.setText(node.getColorHighlight());
		colorHighlightBorderText.setText(node.getColorHighlightBorder());
		colorHoverText.setText(node.getColorHover());
		colorHoverBorderText.setText(node.getColorHoverBorder());
	}
	
	/**
	 * Writes every widget's current value back onto the given node, in the same field order as
	 * setNode. A setNode followed by updateNode with no edits leaves the node's values as they
	 * were. Fields are applied one at a time, with no rollback.
	 */
	@Override
	public void updateNode(INode node) {
        node.setId(idText.getText());
        node.setBorderWidth(borderWidthSpinner.getSelection());
        node.setBorderWidthSelected(borderWidthSelectedSpinner.getSelection());
        // Double.parseDouble throws NumberFormatException for empty or non-numeric text such as
        // abc. In that case the id and border widths set above stay changed, and nothing after
        // this line is applied.
        node.setOpacity(Double.parseDouble(opacityText.getText()));
        node.setGroup(groupText.getText());
        // Any text other than true, in any letter case, becomes false rather than an error; this
        // includes empty text and yes.
        node.setHidden(Boolean.parseBoolean(hiddenText.getText()));
        node.setLabel(labelText.getText());
        node.setLabelHighlightBold(Boolean.parseBoolean(labelHighlightBoldText.getText()));
        // Spinner values are always whole numbers inside the int range, so these setters never
        // fail on parsing.
        node.setLevel(levelSpinner.getSelection());
        node.setMass(Double.parseDouble(massText.getText()));
        node.setShape(shapeText.getText());
        node.setPhysics(Boolean.parseBoolean(physicsText.getText()));
        node.setSize(sizeSpinner.getSelection());
        node.setTitle(titleText.getText());
        // Value, X and Y follow the same parse rule as opacity. A parse error here leaves every
        // earlier property already written.
        node.setValue(Double.parseDouble(valueText.getText()));
        node.setX(Double.parseDouble(xText.getText()));
        node.setY(Double.parseDouble(yText.getText()));
        // Colours are passed through unchecked, so text typed by hand is stored as is, even when
        // it is not a #rrggbb string.
        node.setColor(colorText.getText());
        node.setColorBorder(colorBorderText.getText());
        node.setColorHighlight(colorHighlightText.getText());
        node.setColorHighlightBorder(colorHighlightBorderText.getText());
        node.setColorHover(colorHoverText.getText());
        node.setColorHoverBorder(colorHoverBorderText.getText());
	}

}
