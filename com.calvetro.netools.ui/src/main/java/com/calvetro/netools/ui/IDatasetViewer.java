/*
 * Contract for any view that can refresh its dataset display on request.
 */
package com.calvetro.netools.ui;

public interface IDatasetViewer 
{
	void refreshDatasetView();
}
