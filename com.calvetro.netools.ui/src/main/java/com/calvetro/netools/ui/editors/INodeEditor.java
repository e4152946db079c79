package com.calvetro.netools.ui.editors;

import com.calvetro.netools.models.INode;

/**
 * Editor of one node's properties.
 */
public interface INodeEditor {

  /**
   * Shows the properties of node in the editor.
   */
  public void setNode(INode node);

  /**
   * Writes the values in the editor back into node.
   */
  public void updateNode(INode node);
}
