package com.calvetro.netools.internal;

import java.util.List;
import java.util.function.Function;

import com.calvetro.commons.SharedImages;
import com.calvetro.netools.projects.NetworkDesign;
import com.calvetro.netools.projects.Variable;
import com.calvetro.workflow.tracking.ExecStatus;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class ViewUtils {
	
	/**
	 * A null status and Unknown both show the cancel image; any status without a case falls back
	 * to the running image.
	 */
	public static Image getExecStatusImage(ExecStatus execStatus) {
		
		if(execStatus == null) {
			return SharedImages.CANCEL;
		}
		
		switch (execStatus) {
			case Running:
				return SharedImages.PROCESS_INFO;
	
			case Failed:
				return SharedImages.ERROR;
	
			case Finished:
				return SharedImages.ACCEPT;
			
			case Warning:
				return SharedImages.FILE_WARNING;
				
	
			case Unknown:
				return SharedImages.CANCEL;
				
			default:
				return SharedImages.PROCESS_INFO;
	
		}
	}


	/**
	 * Adds the From and To columns of a design's list edges to the viewer, each end shown through
	 * label.
	 */
	public static void addListEdgeColumns(TableViewer viewer, Function<String, String> label) {
		for (boolean from : new boolean[] { true, false }) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(from ? "From" : "To");
			column.getColumn().setWidth(200);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					NetworkDesign.ListEdge edge = (NetworkDesign.ListEdge) element;
					return label.apply(from ? edge.from() : edge.to());
				}
			});
		}
	}

	/**
	 * Adds the edge between the two variables to a design's list unless it is there; a null to
	 * stands for every variable and is stored as "*".
	 */
	public static void addListEdge(List<NetworkDesign.ListEdge> list, Variable from, Variable to) {
		NetworkDesign.ListEdge edge = new NetworkDesign.ListEdge(from.getId(), to != null ? to.getId() : "*");
		if (!list.contains(edge)) {
			list.add(edge);
		}
	}
}
