/*
 * Collects the settings for a new dataset taken from a CSV file: a name, a type, the file, its
 * separator and the column that holds the sample IDs. Choosing a file, or changing the separator
 * once a file is set, parses the file again, rebuilds a NatTable preview from the rows and refills
 * the sample ID choices from the header. Each load decides whether the OK button is enabled
 * through setValid, which also runs validate for its error messages. okPressed validates again
 * before copying the field values, so getDatasetName and getDatasetType return null until OK has
 * passed validation.
 */
package com.calvetro.netools.ui.dialogs;

import com.calvetro.netools.projects.Dataset;
import com.calvetro.netools.projects.DatasetType;
import com.calvetro.netools.projects.Project;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewDatasetDialog extends TitleAreaDialog {
    private static final Logger logger = LoggerFactory.getLogger(NewDatasetDialog.class);
    private Text datasetNameText;
    private Combo datasetTypeCombo;
    private Text csvFilePathText;
    private Combo csvSeparatorCombo;
    private String datasetName;
    private DatasetType datasetType;
    private File csvFile;
    /**
     * Set by the separator combo's listener to comma, semicolon or tab, and read by every preview
     * load when the parser is built.
     */
    private char csvSeparator = ',';
    /** The validity found before the OK button exists; the button takes it once it is created. */
    private boolean valid = true;
    /**
     * Replaced by every preview load, which disposes the previous composite first so the tab holds
     * only one table.
     */
    private Composite previewContainer;
    private Combo rowNameCombo;
	/**
	 * Set when the user picks a column in the sample ID combo and again on OK, so it stays null if
	 * neither happens.
	 */
	private String selectedSampleNameClm;
    /**
     * Null when the dialog is built with either of the other two constructors, and validate then
     * skips the duplicate name check.
     */
    Project activeProject;
    TabFolder previewTabFolder;
    TabItem previewTabItem;
    /**
     * Read by the constructors of the column and row header stacks, so it must be assigned before
     * either of them is built.
     */
    private BodyLayerStack bodyLayer;
    /**
     * A ListDataProvider over the parsed rows; checkSamplesNames casts it back to that type to
     * walk the rows.
     */
    private IDataProvider bodyDataProvider;
    /**
     * Header names in file order; checkSamplesNames turns the chosen sample ID column into a row
     * index through this array.
     */
    private String[] propertyNames;
    private Map<String, String> propertyToLabels;
    NatTable natTable;

    public NewDatasetDialog(Shell parentShell) {
        super(parentShell);
    }
    /**
     * The file given here is previewed as soon as the dialog area is created.
     */
    public NewDatasetDialog(Shell parentShell,File csvFile) {
        super(parentShell);
        this.csvFile = csvFile;
    }
    public NewDatasetDialog(Shell parentShell, Project activeProject) {
        super(parentShell);
        this.activeProject = activeProject;
    }

    @Override
    public void create() {
        // The title and message are set after super.create because the title area widgets exist
        // only once the dialog has been created.
        super.create();
        setTitle("New Dataset");
        setMessage("Enter the details for the new dataset");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Three columns: each row is a label plus a field spanning two columns, except the file
        // row, which is label, path text and Browse button.
        GridLayout layout = new GridLayout(3, false);
        container.setLayout(layout);
        createDatasetNameField(container);
        createDatasetTypeField(container);
        createCsvFileField(container);
        createCsvSeparatorField(container);
        createRowNameField(container);
        createCsvPreview(container);
        // A file passed to the constructor is loaded right away; the OK button does not exist yet,
        // so setValid keeps the result in valid for createButtonsForButtonBar.
        if (csvFile != null) {
            csvFilePathText.setText(csvFile.getAbsolutePath());
            loadCsvPreview(csvFile);
        }
        return area;
    }

    private void createCsvPreview(Composite container) {
        previewTabFolder = new TabFolder(container, SWT.NONE);
        // The preview spans all three grid columns and takes the extra vertical space when the
        // dialog is resized.
        previewTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        previewTabItem = new TabItem(previewTabFolder, SWT.NONE);
        previewTabItem.setText("Data Preview");

    }

    private void createDatasetNameField(Composite container) {
        Label lblDatasetName = new Label(container, SWT.NONE);
        lblDatasetName.setText("Dataset Name:");

        GridData dataDatasetName = new GridData();
        dataDatasetName.grabExcessHorizontalSpace = true;
        dataDatasetName.horizontalAlignment = GridData.FILL;
        dataDatasetName.horizontalSpan = 2;

        datasetNameText = new Text(container, SWT.BORDER);
        datasetNameText.setLayoutData(dataDatasetName);
    }

    private void createDatasetTypeField(Composite container) {
        Label lblDatasetType = new Label(container, SWT.NONE);
        lblDatasetType.setText("Dataset Type:");

        GridData dataDatasetType = new GridData();
        dataDatasetType.grabExcessHorizontalSpace = true;
        dataDatasetType.horizontalAlignment = GridData.FILL;
        dataDatasetType.horizontalSpan = 2;

        datasetTypeCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        datasetTypeCombo.setLayoutData(dataDatasetType);
        // The items are the enum constant names, so okPressed can turn the selected text back into
        // a DatasetType with valueOf.
        datasetTypeCombo.add(DatasetType.GENERAL.name());
        datasetTypeCombo.add(DatasetType.RNASEQ.name());
        datasetTypeCombo.add(DatasetType.MICROBIOTA.name());
        datasetTypeCombo.select(0);
    }

    private void createCsvFileField(Composite container) {
        Label lblCsvFile = new Label(container, SWT.NONE);
        lblCsvFile.setText("CSV File:");

        GridData dataCsvFilePath = new GridData();
        dataCsvFilePath.grabExcessHorizontalSpace = true;
        dataCsvFilePath.horizontalAlignment = GridData.FILL;

        csvFilePathText = new Text(container, SWT.BORDER);
        csvFilePathText.setLayoutData(dataCsvFilePath);
        // Read-only, so the path changes only through Browse or the constructor and stays in step
        // with csvFile.
        csvFilePathText.setEditable(false);

        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, event -> {
            FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
            fileDialog.setFilterExtensions(new String[] { "*.csv" });
            String selectedFile = fileDialog.open();
            // Cancelling the file dialog returns null, which leaves the current file, preview and
            // validity unchanged.
            if (selectedFile != null) {
                csvFilePathText.setText(selectedFile);
                csvFile = new File(selectedFile);
                loadCsvPreview(csvFile);
            }
        });
    }

    private void createCsvSeparatorField(Composite container) {
        Label lblCsvSeparator = new Label(container, SWT.NONE);
        lblCsvSeparator.setText("CSV Separator:");

        GridData dataCsvSeparator = new GridData();
        dataCsvSeparator.grabExcessHorizontalSpace = true;
        dataCsvSeparator.horizontalAlignment = GridData.FILL;
        dataCsvSeparator.horizontalSpan = 2;

        csvSeparatorCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        csvSeparatorCombo.setLayoutData(dataCsvSeparator);
        csvSeparatorCombo.add("Comma (,)");
        csvSeparatorCombo.add("Semicolon (;)");
        csvSeparatorCombo.add("Tab (\\t)");
        csvSeparatorCombo.select(0);
        csvSeparatorCombo.addListener(SWT.Selection, event -> {
            int index = csvSeparatorCombo.getSelectionIndex();
            switch (index) {
                case 0:
                    csvSeparator = ',';
                    break;
                case 1:
                    csvSeparator = ';';
                    break;
                case 2:
                    csvSeparator = '\t';
                    break;
            }
            // The column split depends on the separator, so the current file is parsed again; with
            // no file chosen yet only the new separator is stored.
            if (csvFile != null) {
                loadCsvPreview(csvFile);
            }
        });
    }

    private void createRowNameField(Composite container) {
        Label lblRowName = new Label(container, SWT.NONE);
        lblRowName.setText("Sample ID Column:");

        GridData dataRowName = new GridData();
        dataRowName.grabExcessHorizontalSpace = true;
        dataRowName.horizontalAlignment = GridData.FILL;
        dataRowName.horizontalSpan = 2;

        rowNameCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Left empty here; every successful preview load fills it with the header names.
        rowNameCombo.setLayoutData(dataRowName);

    }

	private void loadCsvPreview(File csvFile) {
        if (previewContainer != null) {
            previewContainer.dispose();
        }
        // The new composite is made the tab's control further down, after the table inside it has
        // been built.
        previewContainer = new Composite(previewTabFolder, SWT.NONE);
        previewContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        previewContainer.setLayout(new FillLayout());
        // The first record becomes the header row, and its names become the column labels and
        // the sample ID choices. The file is closed once the rows are read.
        try (Reader reader = new FileReader(csvFile);
                CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT
                        .withDelimiter(csvSeparator)
                        .withFirstRecordAsHeader())) {
            List<String[]> data = new ArrayList<>();

            List<String> headers = csvParser.getHeaderNames();
            logger.info("Headers: " + headers);
            for (CSVRecord csvRecord : csvParser) {
                // Each row gets exactly as many cells as there are headers: values past the last
                // header are dropped, and a record shorter than the header makes get throw, which
                // the general catch below reports.
                String[] row = new String[headers.size()];
                for (int i = 0; i < headers.size(); i++) {
                    row[i] = csvRecord.get(i);
                }
                data.add(row);
            }
            logger.debug("data loaded : " + data.size() + " rows");
            // Convert headers list to array for propertyNames
            propertyNames = headers.toArray(new String[0]);
            // Each header maps to itself, so the column headers show the names exactly as they
            // appear in the file.
            propertyToLabels = headers.stream().collect(Collectors.toMap(h -> h, h -> h));
            // Create the body data provider
            bodyDataProvider = new ListDataProvider<>(
                    data,
                    new IColumnAccessor<String[]>() {
                        @Override
                        public Object getDataValue(String[] rowObject, int columnIndex) {
                            return rowObject[columnIndex];
                        }

                        @Override
                        public void setDataValue(String[] rowObject, int columnIndex, Object newValue) {
                            rowObject[columnIndex] = newValue.toString();
                        }

                        @Override
                        public int getColumnCount() {
                            return headers.size();
                        }
                    });

            DefaultColumnHeaderDataProvider colHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames,
                    propertyToLabels);
            // Row headers number the rows by their position in the body provider.
            DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);

            // Create layer stacks
            bodyLayer = new BodyLayerStack(bodyDataProvider);
            ColumnHeaderLayerStack columnHeaderLayer = new ColumnHeaderLayerStack(colHeaderDataProvider);
            RowHeaderLayerStack rowHeaderLayer = new RowHeaderLayerStack(rowHeaderDataProvider);

            // Create corner layer
            DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(
                    colHeaderDataProvider,
                    rowHeaderDataProvider);
            CornerLayer cornerLayer = new CornerLayer(
                    new DataLayer(cornerDataProvider),
                    rowHeaderLayer,
                    columnHeaderLayer);

            // Create grid layer
            GridLayer gridLayer = new GridLayer(
                    bodyLayer,
                    columnHeaderLayer,
                    rowHeaderLayer,
                    cornerLayer);

            // Create NatTable
            natTable = new NatTable(previewContainer, gridLayer);
            natTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // The sample ID choices are replaced with this file's headers and the first one is
            // preselected, so after a successful load the combo is never empty; each later pick
            // stores the name and runs validate.
            rowNameCombo.setItems(headers.toArray(new String[0]));
            rowNameCombo.select(0);
            rowNameCombo.addListener(SWT.Selection, event -> {
				selectedSampleNameClm = rowNameCombo.getText();
                validate();
            });
            // The tab gets the new composite, and both it and the tab folder are laid out again so
            // the table shows without the user resizing the dialog.
            previewTabItem.setControl(previewContainer);
            previewContainer.layout();
            previewContainer.getParent().layout();

            // A single header is treated as an error: for example, lines like a;b;c read with the
            // comma separator give one column whose header is the whole first line, a;b;c.
            if (headers.size() == 1) {
                setErrorMessage(
                        "Input file contains only one column, Please check the file or change the csv separator");
                setValid(false);
                return;
            }
            setValid(true);
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setValid(false);
            if (e.getMessage().contains("header name is missing")) {
                setErrorMessage("A header name is missing in the CSV file");
            } else if (e.getMessage().contains("duplicate name")) {
                setErrorMessage("Duplicate header name in the CSV file");
            } else {
                setErrorMessage(e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            setValid(false);
            setErrorMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            setValid(false);
            setErrorMessage(
                    "Error loading CSV file, Please check the file or change the csv separator. \n" + e.getMessage());
        }
    }

    private void setValid(boolean csvValid) {

        // validate() runs only when csvValid is true, so its messages appear only after a successful
        // load.
        boolean isValid = csvValid && validate();
        // The button bar does not exist yet while the dialog area is being created: the validity
        // is kept until createButtonsForButtonBar.
        if (getButton(IDialogConstants.OK_ID) == null) {
            valid = csvValid;
            return;
        }
        // The button is enabled from csvValid alone; the outcome of validate shows only through
        // its message, and okPressed runs validate again before closing, so a good file with an
        // empty name still cannot be accepted.
        if (csvValid) {
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        } else {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }

    }

    /**
     * Runs the checks in order and stops at the first failure, leaving that failure's message:
     * name present, file chosen, name not already used in the active project, a sample ID column
     * chosen, and unique values in that column. Only the missing-file check fails without a
     * message. On success the error message is cleared, and the finally block resets the shell
     * cursor to its default on every path.
     */
    private boolean validate() {
		try {
        if (datasetNameText.getText().isEmpty()) {
            setErrorMessage("Dataset name cannot be empty");
            return false;
        }
        if (csvFile == null) {
            return false;
        }
        if (activeProject != null) {
            for (Dataset dataset : activeProject.getDatasets()) {
                // The comparison uses equals, so only an exact, case-sensitive match counts as a
                // duplicate name.
                if (dataset.getDatasetName().equals(datasetNameText.getText())) {
                    setErrorMessage("Dataset with the same name already exists in the project");
                    return false;
                }
            }
        }
        if (rowNameCombo.getText().isEmpty()) {
            setErrorMessage("Row name column cannot be empty");
            return false;
        }
        if (!checkSamplesNames()) {
            return false;
        }
        setErrorMessage(null);
		} finally {
			getShell().setCursor(null);
		}
        return true;
    }

    /**
     * Finds the chosen header's index, collects that column from every parsed row and compares the
     * count with the count of distinct values; for s1, s2, s1 that is 3 against 2, so the check
     * fails. A file with a header but no data rows passes, since both counts are zero.
     */
    private boolean checkSamplesNames() {
        String selectedRowName = rowNameCombo.getText();
        int index = -1;
        for (int i = 0; i < propertyNames.length; i++) {
            if (propertyNames[i].equals(selectedRowName)) {
                index = i;
                break;
            }
        }
        // -1 means the combo text matches none of the headers from the last load.
        if (index == -1) {
            setErrorMessage("Invalid column name selected");
            return false;
        }
        List<String> samples = new ArrayList<>();
        for (String[] row : ((ListDataProvider<String[]>) bodyDataProvider).getList()) {
            samples.add(row[index]);
        }
        if (samples.size() != samples.stream().distinct().count()) {
            setErrorMessage("Samples names are not unique");
            return false;
        }
        return true;
    }

    /**
     * Stacks the body layers from the data upward: data, column reorder, column hide/show,
     * selection and viewport, with the viewport as the top layer the grid sees. The selection
     * layer is kept so that both header stacks can link to it.
     */
    public class BodyLayerStack extends AbstractLayerTransform {
        private SelectionLayer selectionLayer;

        public BodyLayerStack(IDataProvider dataProvider) {
            DataLayer bodyDataLayer = new DataLayer(dataProvider);
            ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);
            ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
            selectionLayer = new SelectionLayer(columnHideShowLayer);
            ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
            setUnderlyingLayer(viewportLayer);
        }

        public SelectionLayer getSelectionLayer() {
            return selectionLayer;
        }
    }

    public class ColumnHeaderLayerStack extends AbstractLayerTransform {
        public ColumnHeaderLayerStack(IDataProvider dataProvider) {
            DataLayer dataLayer = new DataLayer(dataProvider);
            // Takes its horizontal layout from bodyLayer, so header columns follow the body's
            // reordering, hiding and scrolling, and header selection goes through the body's
            // selection layer.
            ColumnHeaderLayer colHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer,
                    bodyLayer.getSelectionLayer());
            setUnderlyingLayer(colHeaderLayer);
        }
    }

    public class RowHeaderLayerStack extends AbstractLayerTransform {
        public RowHeaderLayerStack(IDataProvider dataProvider) {
            // 50 and 20 are the default column width and row height of the row header data layer.
            DataLayer dataLayer = new DataLayer(dataProvider, 50, 20);
            RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
            setUnderlyingLayer(rowHeaderLayer);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Applies the validity stored by setValid before the button existed; valid starts true, so
        // with no file given the button starts enabled and okPressed's validate is what blocks
        // closing.
        getButton(IDialogConstants.OK_ID).setEnabled(valid);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(800, 600);
    }

    @Override
    protected void okPressed() {
        // On failure the dialog stays open showing the validation message; values are copied only
        // once every check has passed.
        if (validate()) {
            datasetName = datasetNameText.getText();
            datasetType = DatasetType.valueOf(datasetTypeCombo.getText());
            selectedSampleNameClm = rowNameCombo.getText();
            super.okPressed();
        }
    }

    public String getDatasetName() {
        return datasetName;
    }

    public DatasetType getDatasetType() {
        return datasetType;
    }

    public File getCsvFile() {
        return csvFile;
    }

    public String getSelectedSampleNameClm() {
        return selectedSampleNameClm;
    }

    /**
     * Returns a name rather than the character: comma, semicolon or tab for the three combo
     * choices, and space for any other character.
     */
    public String getCsvSeparator() {
        switch (csvSeparator) {
            case ',':
                return "comma";
            case ';':
                return "semicolon";
            case '\t':
                return "tab";
            default:
                return "space";
        }
    }
}
