/*
 * Shows the nodes of the injected NetworkModel as a NatTable grid, with one row per node and one
 * column per node-model property, with id and label always first. Dependency injection delivers
 * the model through setNetworkModel, and createPartControl builds the host composite. Both then go
 * through createTableViewer, which throws away any earlier table composite and builds a fresh one.
 * createNatTable turns the model into a column order and a column accessor, then wires the body,
 * column header, row header and corner layers into a GridLayer. Both header stacks share the
 * body's selection layer. When no network has arrived, the table composite stays empty.
 */
package com.calvetro.netools.internal;

import com.calvetro.netools.models.NetworkModel;
import com.calvetro.netools.models.Node;
import com.calvetro.netools.projects.IProjectsManager;
import com.calvetro.netools.projects.Project;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Named;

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

public class NodesViewer {

	class NodeDataProvider extends ListDataProvider<Node> {
		public NodeDataProvider(List<Node> list, IColumnAccessor<Node> columnAccessor) {
			super(list, columnAccessor);

		}
	}

	/**
	 * Maps a column index to a property name through the array, and builds the reverse
	 * name-to-index map once in the constructor. If a name is repeated, the map keeps the highest
	 * index.
	 */
	class NodeColumnPropertyAccessor implements IColumnPropertyAccessor<Node> {
		String[] nodeModel;
		Map<String, Integer> columnIndexes = new HashMap<>();

		public NodeColumnPropertyAccessor(String[] nodeModel) {
			this.nodeModel = nodeModel;
			for (int i = 0; i < nodeModel.length; i++) {
				columnIndexes.put(nodeModel[i], i);
			}
		}

		@Override
		public Object getDataValue(Node rowObject, int columnIndex) {
			// "id" and "label" come from their own getters; every other name is read through
			// getAttribute, so columns stay in step with whatever array was passed in.
			var property = nodeModel[columnIndex];
			if (property.equals("id"))
				return rowObject.getId();
			else if (property.equals("label"))
				return rowObject.getLabel();
			else
				return rowObject.getAttribute(property);
		}

		@Override
		public void setDataValue(Node rowObject, int columnIndex, Object newValue) {
			String property = nodeModel[columnIndex];
			if (property.equals("id")) {
				// Node id cannot be modified.
				return;
			}
			// Only id is skipped here, so a label edit is stored through setAttribute like any
			// other property.
			rowObject.setAttribute(property, newValue);
		}

		@Override
		public int getColumnCount() {
			return nodeModel.length;
		}

		@Override
		public String getColumnProperty(int columnIndex) {
			return nodeModel[columnIndex];
		}

		@Override
		public int getColumnIndex(String propertyName) {
			// A name absent from the map gives null, and unboxing that to int throws
			// NullPointerException.
			return columnIndexes.get(propertyName);
		}

	}

	// BEGIN :: BASE COMPONENT
	public class BodyLayerStack extends AbstractLayerTransform {
		private SelectionLayer selectionLayer;

		/**
		 * Layers stack bottom-up as data, reorder, hide/show, selection, then viewport. The
		 * viewport is what this transform exposes, and the selection layer is kept so the header
		 * stacks can share it.
		 */
		public BodyLayerStack(IDataProvider dataProvider) {
			// DataLayer
			var bodyDataLayer = new DataLayer(dataProvider);

			// ColumnReorderLayer
			var columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);

			// ColumnHideShowLayer
			var columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);

			// SelectionLayer
			selectionLayer = new SelectionLayer(columnHideShowLayer);

			// ViewportLayer
			var viewportLayer = new ViewportLayer(selectionLayer);

			setUnderlyingLayer(viewportLayer);
		}

		public SelectionLayer getSelectionLayer() {
			return selectionLayer;
		}
	}

	public class ColumnHeaderLayerStack extends AbstractLayerTransform {
		public ColumnHeaderLayerStack(IDataProvider dataProvider, BodyLayerStack bodyLayer) {
			var dataLayer = new DataLayer(dataProvider);
			// Passing the body stack and its selection layer makes the header follow body
			// scrolling and column reordering, and highlight selected columns.
			var colHeaderLayer = new ColumnHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
			setUnderlyingLayer(colHeaderLayer);
		}
	}

	public class RowHeaderLayerStack extends AbstractLayerTransform {
		public RowHeaderLayerStack(IDataProvider dataProvider, BodyLayerStack bodyLayer) {
			// 50 and 20 are the default column width and row height for the row-number header.
			var dataLayer = new DataLayer(dataProvider, 50, 20);
			var rowHeaderLayer = new RowHeaderLayer(dataLayer, bodyLayer, bodyLayer.getSelectionLayer());
			setUnderlyingLayer(rowHeaderLayer);
		}
	}

	// END :: BASE COMPONENT

	public static final Logger logger = LoggerFactory.getLogger(NodesViewer.class);
	@Inject
	UISynchronize sync;
	Project activeProject;
	IProjectsManager projectsManager;
	@Inject
	IProgressService progressService;
	NetworkModel network;
	Composite mainBody, tableComposite;

	@Inject
	@Optional
	public void setActiveProject(@Named("active_project") Project project) {
		this.activeProject = project;
	}

	/**
	 * Injection can run before createPartControl, while mainBody is still null. The model is then
	 * only stored, and createPartControl draws it later. Each later change rebuilds the table.
	 */
	@Inject
	private void setNetworkModel(@Optional NetworkModel network) {
		this.network = network;
		logger.debug("NodesViewer.setNetworkModel");
		if (mainBody == null || mainBody.isDisposed())
			return;
		createTableViewer(mainBody);
	}

	@PostConstruct
	public void createPartControl(Composite parent, MApplication app, IProjectsManager projectsManager) {
		this.projectsManager = projectsManager;
		logger.debug("NodesViewer.createPartControl");
		mainBody = new Composite(parent, SWT.NONE);
		mainBody.setLayout(new FillLayout());
		createTableViewer(mainBody);
	}

	private void createTableViewer(Composite parent) {
		logger.debug("NodesViewer.createTableViewer");
		// Disposing the previous table means a new network replaces the grid instead of adding a
		// second one below it.
		if (tableComposite != null && !tableComposite.isDisposed()) {
			tableComposite.dispose();
		}
		tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayout(new GridLayout());
		createNatTable(tableComposite);
	}

	private void createNatTable(Composite composite) {
		if (network == null)
			return;
		var modelHeader = network.getNodeModel();
		// List.copyOf takes an immutable snapshot, so nodes added to the network later appear only
		// after the next rebuild.
		var nodeList = List.copyOf(network.getNodes());
		var propertyNames = new String[modelHeader.size()];
		// Header labels upper-case the first character, for example "weight" becomes "Weight". An
		// empty property name would make substring throw, and toMap throws on duplicate names.
		var propertyToLabels = modelHeader.stream().collect(Collectors.toMap(h -> h, h -> {
			var label = h;
			label = label.substring(0, 1).toUpperCase() + label.substring(1);
			return label;
		}));
		// The array was sized before the removals. With the model [id, label, weight, type], the
		// array becomes [id, label, weight, type], and the remaining names fill slots 2 onward in
		// iteration order. If id or label is missing from the model, the loop overruns the array.
		propertyNames[0] = "id";
		modelHeader.remove("id");
		propertyNames[1] = "label";
		modelHeader.remove("label");
		int i = 2;
		for (String property : modelHeader) {
			propertyNames[i] = property;
			i++;
		}

		IColumnPropertyAccessor<Node> columnPropertyAccessor = new NodeColumnPropertyAccessor(propertyNames);
		IDataProvider bodyDataProvider = new NodeDataProvider(nodeList, columnPropertyAccessor);
		// Column headers look up their text in propertyToLabels by property name, so they follow
		// the same order as the body columns.
		DefaultColumnHeaderDataProvider colHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames,
				propertyToLabels);
		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);

		var bodyLayer = new BodyLayerStack(bodyDataProvider);
		var columnHeaderLayer = new ColumnHeaderLayerStack(colHeaderDataProvider, bodyLayer);
		var rowHeaderLayer = new RowHeaderLayerStack(rowHeaderDataProvider, bodyLayer);

		DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(colHeaderDataProvider,
				rowHeaderDataProvider);
		// The corner layer is tied to both header stacks so its size matches the row-header width
		// and the column-header height.
		final CornerLayer cornerLayer = new CornerLayer(new DataLayer(cornerDataProvider), rowHeaderLayer,
				columnHeaderLayer);

		var gridLayer = new GridLayer(bodyLayer, columnHeaderLayer, rowHeaderLayer, cornerLayer);

		var natTable = new NatTable(composite, gridLayer);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		// Re-laying out mainBody sizes the new composite even when the rebuild happens after the
		// part is already visible.
		mainBody.layout(true);
	}

}
