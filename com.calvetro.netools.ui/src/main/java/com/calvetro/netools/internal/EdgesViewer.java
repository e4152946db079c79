/*
 * Shows the edges of the injected network model as a NatTable grid inside an Eclipse e4 part.
 * Dependency injection sets the network field before createPartControl runs, so the first table is
 * built there; each later injection of a model, while the container is alive, rebuilds the table
 * from scratch under the same container. Column order and names come from the model's edge
 * property list, and EdgesColumnPropertyAccessor turns each edge and column pair into a cell
 * value. The column and row header stacks both attach to the body's selection layer so the headers
 * follow body selection.
 */
package com.calvetro.netools.internal;

import com.calvetro.netools.models.Edge;
import com.calvetro.netools.models.NetworkModel;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.progress.IProgressService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgesViewer {
	public static final Logger logger = LoggerFactory.getLogger(EdgesViewer.class);
	@Inject
	UISynchronize sync;

	/**
	 * Maps column positions to edge property names in the order of the array given to the
	 * constructor; five fixed names use dedicated edge getters and any other name is read as an
	 * edge attribute.
	 */
	class EdgesColumnPropertyAccessor implements IColumnPropertyAccessor<Edge> {

		String[] edgesModel;
		NetworkModel network;

		/**
		 * Reverse lookup from property name to column position, filled once in the constructor;
		 * for a repeated name the later position wins.
		 */
		Map<String, Integer> columnIndexes = new HashMap<String, Integer>();

		public EdgesColumnPropertyAccessor(String[] edgesModel, NetworkModel network) {
			this.edgesModel = edgesModel;
			this.network = network;
			for (int i = 0; i < edgesModel.length; i++) {
				columnIndexes.put(edgesModel[i], i);
			}
		}

		@Override
		public Object getDataValue(Edge rowObject, int columnIndex) {
			String property = edgesModel[columnIndex];

			if (property.equals("id")) {
				return rowObject.getId();
			}
			if (property.equals("label")) {
				String label = rowObject.getLabel();
				// A null or empty label falls back to the endpoints, so source A and target B
				// display as "A -> B".
				if (label == null || label.isEmpty()) {
					label = rowObject.getSource() + " -> " + rowObject.getTarget();
				}
				return label;
			}
			if (property.equals("source")) {
				return rowObject.getSource();
			}
			if (property.equals("target")) {
				return rowObject.getTarget();
			}
			if (property.equals("weight")) {
				return rowObject.getWeight();
			}

			return rowObject.getAttribute(property);
		}

		@Override
		public void setDataValue(Edge rowObject, int columnIndex, Object newValue) {
			String property = edgesModel[columnIndex];
		}

		@Override
		public int getColumnCount() {
			return edgesModel.length;
		}

		@Override
		public String getColumnProperty(int columnIndex) {
			return edgesModel[columnIndex];
		}

		@Override
		public int getColumnIndex(String propertyName) {
			return columnIndexes.get(propertyName);
		}

	}

	class EdgeDataProvider extends ListDataProvider<Edge> {

		public EdgeDataProvider(List<Edge> list, IColumnAccessor<Edge> columnAccessor) {
			super(list, columnAccessor);
		}

	}

	@Inject
	IProgressService progressService;
	NetworkModel network;
	Composite mainBody;
	Composite tableComposite;

	/**
	 * Body region of the NatTable: data, column reorder, column hide/show,
	 * selection and viewport layers.
	 */
	public class BodyLayerStack extends AbstractLayerTransform {

		/**
		 * Kept as a field because both header stacks bind to it, so their highlighting follows the
		 * body selection.
		 */
		private SelectionLayer selectionLayer;

		/**
		 * Each layer wraps the one before it: reordering and hiding act on the raw data columns,
		 * selection sees the resulting visible order, and the viewport, set as the underlying
		 * layer, is what the grid scrolls and draws.
		 */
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

	/**
	 * Column Header region of the NatTable, linked to the body layer and its
	 * selection layer.
	 */
	public class ColumnHeaderLayerStack extends AbstractLayerTransform {

		public ColumnHeaderLayerStack(IDataProvider dataProvider, BodyLayerStack bodyLayer) {

			DataLayer dataLayer = new DataLayer(dataProvider);

			ColumnHeaderLayer colHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer,
					bodyLayer.getSelectionLayer());

			setUnderlyingLayer(colHeaderLayer);

		}
	}

	public class RowHeaderLayerStack extends AbstractLayerTransform {

		public RowHeaderLayerStack(IDataProvider dataProvider, BodyLayerStack bodyLayer) {
			// Row header cells default to 50 pixels wide and 20 high.
			DataLayer dataLayer = new DataLayer(dataProvider, 50, 20);
			RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
			setUnderlyingLayer(rowHeaderLayer);
		}
	}

	@Inject
	@Optional
	public void setActiveProject(@Named("active_project") Project project) {
		activeProject = project;
	}

	@Inject
	private void setNetworkModel(@Optional NetworkModel network) {
		this.network = network;
		logger.debug("EdgesViewer.setNetworkModel");

		if (mainBody != null && !mainBody.isDisposed())
			createTableViewer(mainBody);
	}

	IProjectsManager projectsManager;
	Project activeProject;

	@PostConstruct
	public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
		this.projectsManager = projectsManager;
		logger.debug("EdgesViewer.createPartControl");
		mainBody = new Composite(parent, SWT.NONE);
		mainBody.setLayout(new FillLayout());
		createTableViewer(mainBody);

	}

	private void createTableViewer(Composite parent) {
		logger.debug("EdgesViewer.createTableViewer");
		// The previous table's composite is disposed first so that a rebuild replaces the old grid
		// instead of stacking a second one under mainBody.
		if (tableComposite != null && !tableComposite.isDisposed())
			tableComposite.dispose();

		tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayout(new GridLayout());

		createNatTable(tableComposite);
	}

	private void createNatTable(Composite composite) {

		// Without a model the freshly created composite stays empty, leaving a blank part until a
		// model is injected.
		if (network == null)
			return;

		String propertyNames[] = network.getEdgeModel();
		// List.copyOf takes a snapshot, so edges added to the model later appear only after the
		// next rebuild; it also rejects a null edge with a NullPointerException.
		List<Edge> edgeList = List.copyOf(network.getEdges());
		List<String> modelHeader = new ArrayList<String>();
		for (String property : propertyNames) {
			modelHeader.add(property);
		}

		// Header labels capitalise the first letter, e.g. "weight" becomes "Weight". Property
		// names must be non-empty, or substring throws, and distinct, because Collectors.toMap
		// throws IllegalStateException on a duplicate key.
		Map<String, String> propertyToLabels = modelHeader.stream()
				.collect(Collectors.toMap(h -> h, h -> h.substring(0, 1).toUpperCase() + h.substring(1)));

		IColumnPropertyAccessor<Edge> columnPropertyAccessor = new EdgesColumnPropertyAccessor(propertyNames, network);
		IDataProvider bodyDataProvider = new EdgeDataProvider(edgeList, columnPropertyAccessor);

		// build the column header layer with labels
		DefaultColumnHeaderDataProvider colHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames,
				propertyToLabels);
		// Row numbers are derived from the body provider's row count, one per edge.
		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);

		BodyLayerStack bodyLayer = new BodyLayerStack(bodyDataProvider);

		ColumnHeaderLayerStack columnHeaderLayer = new ColumnHeaderLayerStack(colHeaderDataProvider, bodyLayer);

		RowHeaderLayerStack rowHeaderLayer = new RowHeaderLayerStack(rowHeaderDataProvider, bodyLayer);

		// build the corner layer
		DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(colHeaderDataProvider,
				rowHeaderDataProvider);

		// The corner takes its size from both header stacks so it fills the top-left cell of the
		// grid.
		CornerLayer cornerLayer = new CornerLayer(new DataLayer(cornerDataProvider), rowHeaderLayer, columnHeaderLayer);

		// create the gridlayer
		GridLayer gridLayer = new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);

		NatTable natTable = new NatTable(composite, gridLayer);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		// The table composite was added after mainBody was last laid out, so an explicit relayout
		// is needed for the new grid to get a size.
		mainBody.layout(true);
	}
}
