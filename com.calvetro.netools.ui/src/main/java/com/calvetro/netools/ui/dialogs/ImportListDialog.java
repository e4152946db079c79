/*
 * Lets the user pick a CSV file and a separator, parses the file with Apache Commons CSV using its
 * first record as the header, and previews the rows in a NatTable grid. Choosing a file, or
 * changing the separator once a file exists, rebuilds the preview through loadCsvPreview.
 * loadCsvPreview disposes the previous preview and then enables or disables the OK button through
 * setValid. While the button bar does not exist yet, that result is kept in valid and applied by
 * createButtonsForButtonBar. Callers read the chosen file and separator through getCsvFile and
 * getCsvSeparator.
 */
package com.calvetro.netools.ui.dialogs;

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

public class ImportListDialog extends TitleAreaDialog {

    private static final Logger logger = LoggerFactory.getLogger(ImportListDialog.class);

    /**
     * Read-only for the user; its text is set only from the same path that sets csvFile.
     */
    private Text csvFilePathText;
    private Combo csvSeparatorCombo;
    /**
     * Null until a file is browsed or passed in; validate rejects null, and a separator change
     * reloads only when this is set.
     */
    private File csvFile;
    /**
     * Starts as a comma, matching combo index 0, which is selected when the combo is built.
     */
    private char csvSeparator = ',';
    /**
     * The validity last found while the OK button did not exist yet; the button takes it once it
     * is created.
     */
    private boolean valid = true;
    /**
     * Holds the current preview; each reload disposes it and creates a new one under the tab
     * folder.
     */
    private Composite previewContainer;
    Project activeProject;
    TabFolder previewTabFolder;
    TabItem previewTabItem;
    /**
     * This field and the three after it are replaced on every successful parse with that file's
     * rows and headers.
     */
    private BodyLayerStack bodyLayer;
    private IDataProvider bodyDataProvider;
    private String[] propertyNames;
    private Map<String, String> propertyToLabels;
    NatTable natTable;

    public ImportListDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Preloads a file; createDialogArea then fills the path field and builds the preview before
     * the buttons exist.
     */
    public ImportListDialog(Shell parentShell, File csvFile) {
        super(parentShell);
        this.csvFile = csvFile;
    }

    public ImportListDialog(Shell parentShell, Project activeProject) {
        super(parentShell);
        this.activeProject = activeProject;
    }

    @Override
    public void create() {
        // super.create builds the title area, so the title and message can only be set after it.
        super.create();
        setTitle("List configuration");
        setMessage("Enter the details for a correct data import");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Three columns: label, path field and Browse on the first row; label and a combo spanning
        // two columns on the second; the preview spanning all three.
        GridLayout layout = new GridLayout(3, false);
        container.setLayout(layout);

        // CSV File Path Field
        createCsvFileField(container);

        // CSV Separator Field
        createCsvSeparatorField(container);

        // CSV Preview
        createCsvPreview(container);

        // A file passed to the constructor is previewed at once. The OK button does not exist yet,
        // so the validity found here is kept until createButtonsForButtonBar.
        if (csvFile != null) {
            csvFilePathText.setText(csvFile.getAbsolutePath());
            loadCsvPreview(csvFile);
        }

        return area;
    }

    private void createCsvPreview(Composite container) {
        previewTabFolder = new TabFolder(container, SWT.NONE);
        previewTabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));

        // The tab item starts with no control; loadCsvPreview sets one after each successful
        // parse.
        previewTabItem = new TabItem(previewTabFolder, SWT.NONE);
        previewTabItem.setText("Data Preview");
    }

    private void createCsvFileField(Composite container) {
        Label lblCsvFile = new Label(container, SWT.NONE);
        lblCsvFile.setText("CSV File:");

        GridData dataCsvFilePath = new GridData();
        dataCsvFilePath.grabExcessHorizontalSpace = true;
        dataCsvFilePath.horizontalAlignment = GridData.FILL;

        csvFilePathText = new Text(container, SWT.BORDER);
        csvFilePathText.setLayoutData(dataCsvFilePath);
        csvFilePathText.setEditable(false);

        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, event -> {
            FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
            fileDialog.setFilterExtensions(new String[] { "*.csv" });
            String selectedFile = fileDialog.open();
            // Cancelling the file dialog returns null, leaving the previous file and preview
            // unchanged.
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
        // Indexes follow the order in which the three items were added; any other index leaves the
        // separator unchanged.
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
            // With no file yet, the new separator is only stored and is used by the next load.
            if (csvFile != null) {
                loadCsvPreview(csvFile);
            }
        });
    }

    /**
     * Rereads the whole file from disk with the current separator each time it is called.
     */
    private void loadCsvPreview(File csvFile) {
        // The new container is created before parsing, so a failed parse leaves the old preview
        // disposed and no table in its place.
        if (previewContainer != null) {
            previewContainer.dispose();
        }

        previewContainer = new Composite(previewTabFolder, SWT.NONE);
        previewContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        previewContainer.setLayout(new FillLayout());

        // try-with-resources closes the reader; FileReader decodes with the platform default
        // charset.
        try (Reader reader = new FileReader(csvFile)) {
            // The first record becomes the header names and is not added to data; with the wrong
            // separator, a header like id;name read with a comma yields the single column
            // "id;name".
            CSVParser csvParser = new CSVParser(reader,
                    CSVFormat.DEFAULT.withDelimiter(csvSeparator).withFirstRecordAsHeader());

            List<String[]> data = new ArrayList<>();
            List<String> headers = csvParser.getHeaderNames();
            logger.info("Headers: " + headers);

            // Read data rows
            for (final CSVRecord csvRecord : csvParser) {
                // Rows are sized to the header count, so extra fields are dropped; a short record,
                // such as 1,2 under the header a,b,c, throws when i reaches 2, which the last
                // catch reports.
                String[] row = new String[headers.size()];
                for (int i = 0; i < headers.size(); i++) {
                    row[i] = csvRecord.get(i);
                }
                data.add(row);
            }
            logger.debug("data loaded : " + data.size() + " rows");

            this.propertyNames = headers.toArray(new String[0]);
            // Each header maps to itself, so labels equal names; Collectors.toMap throws
            // IllegalStateException on a repeated key, which the last catch reports.
            this.propertyToLabels = headers.stream().collect(Collectors.toMap(h -> h, h -> h));
            // The provider reads the String[] rows through this accessor, and setDataValue writes
            // back into the same arrays held in data.
            this.bodyDataProvider = new ListDataProvider(data, new IColumnAccessor<String[]>() {

                public Object getDataValue(String[] rowObject, int columnIndex) {
                    return rowObject[columnIndex];
                }

                public void setDataValue(String[] rowObject, int columnIndex, Object newValue) {
                    rowObject[columnIndex] = newValue.toString();
                }

                public int getColumnCount() {
                    return headers.size();
                }
            });

            DefaultColumnHeaderDataProvider colHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames,
                    propertyToLabels);
            DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);
            // bodyLayer must be assigned before the header stacks, because their constructors read
            // bodyLayer and its selection layer.
            bodyLayer = new BodyLayerStack(bodyDataProvider);
            ColumnHeaderLayerStack columnHeaderLayer = new ColumnHeaderLayerStack(colHeaderDataProvider);
            RowHeaderLayerStack rowHeaderLayer = new RowHeaderLayerStack(rowHeaderDataProvider);
            DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(
                    colHeaderDataProvider, rowHeaderDataProvider);
            CornerLayer cornerLayer = new CornerLayer(new DataLayer(cornerDataProvider), rowHeaderLayer,
                    columnHeaderLayer);
            GridLayer gridLayer = new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);

            natTable = new NatTable(previewContainer, gridLayer);
            natTable.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Laying out both the container and its parent sizes the new table inside the dialog.
            previewTabItem.setControl(previewContainer);
            previewContainer.layout();
            previewContainer.getParent().layout();
            
            // A single column usually means the separator did not split the lines; an empty file
            // gives zero headers and takes the valid branch.
            if(headers.size() == 1) {
                this.setErrorMessage("Input file contains only one column, Please check the file or change the csv separator");
                setValid(false);
            } else {
                setValid(true);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            setValid(false);
            // Parser messages are matched by substring; other IllegalArgumentException texts are
            // shown as they are.
            if (e.getMessage().contains("header name is missing")) {
                this.setErrorMessage("A header name is missing in the CSV file");
            } else if (e.getMessage().contains("duplicate name")) {
                this.setErrorMessage("Duplicate header name in the CSV file");
            } else {
                this.setErrorMessage(e.getMessage());
            }
        } catch (IOException e) {
            // Raised when the file cannot be opened or read.
            e.printStackTrace();
            setValid(false);
            this.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            // Covers everything else, such as the index error from a short row or toMap's
            // duplicate key.
            e.printStackTrace();
            setValid(false);
            this.setErrorMessage("Error loading CSV file, Please check the file or change the csv separator. \n"+e.getMessage());
        }
    }
    
    /**
     * Because of short-circuit evaluation, validate runs only when csvValid is true. An error message set
     * just before a failure stays, while a success clears the old one.
     */
    private void setValid(boolean csvValid) {
        boolean isValid = csvValid && validate();
        // The button bar is not created yet while the dialog area is being built
        Button okButton = getButton(IDialogConstants.OK_ID);
        // A constructor-supplied file parsed in createDialogArea reaches this point, and
        // createButtonsForButtonBar applies valid later.
        if (okButton == null) {
            valid = csvValid;
            return;
        }
        // The button follows csvValid: a one-column file disables it, and a file with several
        // columns enables it.
        if (csvValid) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Returns false only when no file is set; otherwise it clears the error message and returns
     * true, and both paths reset the shell cursor to the default.
     */
    private boolean validate() {
        try {
            // A file must be selected
            if(csvFile==null){
                return false;
            }
            
            setErrorMessage(null);

            return true;
        } finally {
            getShell().setCursor(null);
        }
    }
    
    /**
     * Stacks data, column reorder, column hide-show, selection and viewport layers over the row
     * provider; the selection layer is kept so that the header layers can follow body selection.
     */
    public class BodyLayerStack extends AbstractLayerTransform {
        
        private SelectionLayer selectionLayer;
        
        public BodyLayerStack(IDataProvider dataProvider) {
            DataLayer bodyDataLayer = new DataLayer(dataProvider);
            ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);
            ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
            this.selectionLayer = new SelectionLayer(columnHideShowLayer);
            ViewportLayer viewportLayer = new ViewportLayer(this.selectionLayer);
            setUnderlyingLayer(viewportLayer);
        }

        public SelectionLayer getSelectionLayer() {
            return this.selectionLayer;
        }
    }

    /**
     * The header row comes from the header provider and is tied to bodyLayer for column positions
     * and selection, so bodyLayer must already be set.
     */
    public class ColumnHeaderLayerStack extends AbstractLayerTransform {
        
        public ColumnHeaderLayerStack(IDataProvider dataProvider) {
            DataLayer dataLayer = new DataLayer(dataProvider);
            ColumnHeaderLayer colHeaderLayer = new ColumnHeaderLayer(dataLayer, 
                            ImportListDialog.this.bodyLayer, 
                            ImportListDialog.this.bodyLayer.getSelectionLayer());
            setUnderlyingLayer(colHeaderLayer);
        }
    }

    public class RowHeaderLayerStack extends AbstractLayerTransform {
        
        public RowHeaderLayerStack(IDataProvider dataProvider) {
            // Row header column 50 pixels wide with 20-pixel rows; DefaultRowHeaderDataProvider
            // labels rows by number.
            DataLayer dataLayer = new DataLayer(dataProvider, 50, 20);
            RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(dataLayer, 
                            ImportListDialog.this.bodyLayer, 
                            ImportListDialog.this.bodyLayer.getSelectionLayer());
            setUnderlyingLayer(rowHeaderLayer);
        }
    }
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // With no file loaded yet, valid is still true, so OK starts enabled; a constructor file's
        // parse result is applied here.
        getButton(IDialogConstants.OK_ID).setEnabled(valid);
    }

    @Override
    protected boolean isResizable() {return true;}
    /**
     * Opens at 800 by 600 pixels and can be resized.
     */
    @Override
    protected Point getInitialSize() {return new Point(800, 600);}

    public File getCsvFile() {
        return csvFile;
    }

    public String getCsvSeparator() {
        // Returns the delimiter as a one-character string; each of the three combo choices maps to
        // its own character.
        switch (csvSeparator) {
            case '\t':
                return "\t";
            case ',':
                return ",";
            case ';':
                return ";";
            default:
                return " ";
        }
    }
}
