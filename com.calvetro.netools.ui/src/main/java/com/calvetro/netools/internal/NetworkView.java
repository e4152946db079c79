/*
 * Shows a network model as an interactive graph in an SWT Browser page and keeps the model and the
 * page in step. On creation the view registers itself in the application context, loads the HTML
 * page, installs JavaScript-callable functions and builds a row of toggle buttons. When a page
 * load completes, or a NetworkModel is injected, the model's JSON and display options taken from
 * the boolean fields are passed to the page's initializeNetwork. Toggles update those fields and
 * call matching page functions. When the page reports a stabilized layout, node positions are
 * written into the model and saved on a background thread, locked on the model as saveNetwork is;
 * the export methods read data or an image back from the page and write files.
 */
package com.calvetro.netools.internal;

import com.calvetro.netools.INetworkView;
import com.calvetro.netools.models.NetworkModel;
import com.calvetro.netools.models.Node;
import com.calvetro.netools.ui.editors.INodeEditor;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkView implements INetworkView {

	private static final Logger logger = LoggerFactory.getLogger(NetworkView.class);

	/**
	 * Created in createPartControl; every page call and every export goes through it.
	 */
	Browser browser;
	/**
	 * The model on display; set by initGraph, read by the page callbacks, and used as the lock for
	 * the background saves.
	 */
	NetworkModel network;
	MApplication application;

	/**
	 * Status line whose progress monitor reports layout stabilization and saves.
	 */
	@Inject
	IStatusLineManager manager;

	/**
	 * Lets background threads and injected calls run widget work, such as page calls and finishing
	 * a monitor, on the UI thread.
	 */
	@Inject
	UISynchronize uiSync;
	
	/**
	 * Set to true when a stabilized position is written into a node, and cleared only by
	 * saveNetwork after its save returns; both writes happen on worker threads.
	 */
	boolean isDirty = false;

	

    /**
     * When false, createPartControl suppresses the browser's own context menu.
     */
    private boolean allowInspect = false;

    /**
     * showNavigation reaches the page only through its button, which starts unselected, matching
     * this false.
     */
    boolean showNavigation= false;
    boolean showLabels=true;
    boolean showEdges=true;
    boolean usePhysics = true;
    /**
     * fixX, fixY, smoothCurves, hideEdgesOnDrag and usePhysics are copied by getNetworkJson into
     * the options sent with every initialization, so a toggled value also holds after the page
     * reloads.
     */
    boolean fixX = false;
    boolean fixY = false;
    boolean smoothCurves = false;
    boolean hideEdgesOnDrag = true;

    /**
     * Runs once after injection. The progress listener is attached before the page is loaded so
     * that its completed event can push the model; the functions from addBrowserFunction stay
     * installed for the pages of this browser until disposed, so creating them right after the
     * load starts still serves the page.
     */
    @PostConstruct
	public void createPartControl(Composite parent, EPartService partService, MApplication application) {

		logger.info("Creating NetworkView");
		this.application = application;
		
		application.getContext().set(INetworkView.class, this); // Register this view as the INetworkView in the context

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		browser = new Browser(container, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Cancelling each MenuDetect event keeps the browser's built-in context menu from opening.
		if(!allowInspect) {
			browser.addListener(SWT.MenuDetect, event -> {
			    event.doit = false; //prevenir que inspeccione
			});
		}
		
		// completed fires after each page load, reloads included; a model that is already known is
		// pushed again so the new page shows it, while a model that arrives later is pushed by the
		// injected initGraph.
		browser.addProgressListener(new ProgressListener() {
            @Override
            public void completed(ProgressEvent event) {
                System.out.println("Page loaded: " + browser.getUrl());
               if(network!=null) {
                   initGraph(network);
               } else {
                   System.out.println("Network is null");
               }
            }

            @Override
            public void changed(ProgressEvent event) {
                System.out.println("Page changed: " + browser.getUrl());
            }
        });
	
		HtmlLoader.load(browser, "NetworkViewer.html");
		addBrowserFunction();

		// The toolbox only grabs horizontal space, so the browser above it takes all remaining
		// height.
		Composite toolbox = new Composite(container, SWT.NONE);
		toolbox.setLayout(new FormLayout());
		toolbox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		createToolbox(toolbox);


		

	}

	/**
	 * Builds a pop-up with two items that only print their names, sets it as the browser's menu,
	 * and opens it on a right mouse press.
	 */
	private void createContextMenu() {
		Menu contextMenu = new Menu(browser.getShell(), SWT.POP_UP);
		MenuItem menuItem1 = new MenuItem(contextMenu, SWT.PUSH);
		menuItem1.setText("Custom Action 1");
		menuItem1.addListener(SWT.Selection, e -> System.out.println("Custom Action 1 selected"));

		MenuItem menuItem2 = new MenuItem(contextMenu, SWT.PUSH);
		menuItem2.setText("Custom Action 2");
		menuItem2.addListener(SWT.Selection, e -> System.out.println("Custom Action 2 selected"));

		browser.setMenu(contextMenu);

		
		// In SWT, button 3 is the right mouse button.
		browser.addListener(SWT.MouseDown, event -> {
			if (event.button == 3) {
				contextMenu.setVisible(true);
			}
		});
	}

	

	/**
	 * Lays the buttons out in one row with FormLayout: physics at the left edge, FixX and FixY
	 * each 5 pixels right of the previous button, and navigation attached to the right edge. Each
	 * is 90% of TRIM_DEFAULT_HEIGHT tall, cast down, e.g. 24 gives (int) 21.6 = 21.
	 */
	private void createToolbox(Composite toolbox) {
		int fixedHeight = (int)(TRIM_DEFAULT_HEIGHT *0.9); 
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.height = fixedHeight;
		Button physics = new Button(toolbox, SWT.TOGGLE);
		physics.setLayoutData(formData);
		physics.setToolTipText("Enable/Disable Physics");
		physics.setImage(JFaceResources.getImageRegistry().get(Dialog.DLG_IMG_MESSAGE_INFO));
		physics.setSelection(true);
		// The state that stays is the one from usePhysics.
		physics.setSelection(usePhysics);
		physics.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field is updated before the page call, so a page reloaded later gets the
				// same physics setting through getNetworkJson.
				usePhysics = physics.getSelection();
				togglePhysics(physics.getSelection());
			}
		});

	

		Button fixXBtn = new Button(toolbox, SWT.TOGGLE);
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(physics, 5);
		formData.height = fixedHeight;
		fixXBtn.setLayoutData(formData);
		fixXBtn.setText("FixX");
		fixXBtn.setToolTipText("Fix X axis");
		fixXBtn.setSelection(fixX);
		fixXBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fixX = fixXBtn.getSelection();
				updateFixX();
			}
		});

		Button fixYBtn = new Button(toolbox, SWT.TOGGLE);
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(fixXBtn, 5);
		formData.height = fixedHeight;
		fixYBtn.setLayoutData(formData);
		fixYBtn.setText("FixY");
		fixYBtn.setToolTipText("Fix Y axis");
		fixYBtn.setSelection(fixY);
		fixYBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fixY = fixYBtn.getSelection();
				updateFixY();
			}
		});

	
		Button showNavigationBtn = new Button(toolbox, SWT.TOGGLE);
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.height = fixedHeight;
		showNavigationBtn.setLayoutData(formData);
		showNavigationBtn.setText("Show Navigation");
		showNavigationBtn.setToolTipText("Show Navigation");
		showNavigationBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showNavigation = showNavigationBtn.getSelection();
				showNavigation(showNavigationBtn.getSelection());
			}
		});
	}

	/**
	 * Sends both axis flags in a single page call; Java booleans concatenate as the JavaScript
	 * literals true and false.
	 */
	protected void updateFixXY() {
		browser.execute("updateFixXY(" + fixX + "," + fixY + ");");
		
	}

	/**
	 * With fixX set, the page receives "updateFixX(true);".
	 */
	protected void updateFixX() {
		browser.execute("updateFixX(" + fixX + ");");
	}

	
	protected void updateFixY() {
		browser.execute("updateFixY(" + fixY + ");");
	}

	/**
	 * The selection is sent as a true or false literal to the page's toggleNavigation.
	 */
	protected void showNavigation(boolean selection) {
		
		
		browser.execute("toggleNavigation(" + selection + ");");
	}

	@Inject
	private void initGraph(@Optional NetworkModel network) {
	    if (network == null) {
	        System.out.println("Network is null");
	        return;
	    }

	    this.network = network;

	    try {
	        final String networkJson = getNetworkJson();
	        uiSync.asyncExec(() -> {
	            browser.execute("initializeNetwork(" + networkJson + ");");
	        });
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Adds an "options" object to the model's JSON object and returns it as text, or an empty
	 * string without a model. With the default fields the options are
	 * {"nodes":{"fixed":{"x":false,"y":false}},"edges":{"smooth":false},"interaction":{"hideEdgesOnDrag":true},"physics":{"enabled":true}}.
	 */
	private String getNetworkJson() {
		if(network == null) return "";
		JSONObject data = network.getJsonData();

		JSONObject options = new JSONObject();
		JSONObject nodes = new JSONObject();
		JSONObject fixed = new JSONObject();
		
		fixed.put("x", fixX);
		fixed.put("y", fixY);

		nodes.put("fixed", fixed);

		options.put("nodes",nodes);

		JSONObject edges = new JSONObject();

		// smooth is either an object with type "dynamic" or the literal false.
		if(smoothCurves) {
				JSONObject smooth = new JSONObject();
				smooth.put("type", "dynamic");
				edges.put("smooth", smooth);
		}else {
			edges.put("smooth", false);
		}
			

		options.put("edges",edges);

		JSONObject interaction = new JSONObject();
		interaction.put("hideEdgesOnDrag", hideEdgesOnDrag);
		options.put("interaction",interaction);

		JSONObject physics = new JSONObject();
		physics.put("enabled", usePhysics);
		options.put("physics",physics);

		// put on the object from getJsonData replaces any "options" key it already had.
		data.put("options", options);

		return data.toString();
	}

	/**
	 * Sends the new physics state to the page's togglePhysics as a true or false literal.
	 */
	private void togglePhysics(boolean selection) {
		browser.execute("togglePhysics(" + selection + ");");
	}

	 /**
	  * The monitor last begun on the status line, by a stabilization start or by saveNetwork; the
	  * worker threads copy it into a local before using it.
	  */
	 IProgressMonitor currentMonitor = null;

	 /**
	  * Computed once when the class is loaded, on the thread that loads it, from a hidden shell:
	  * the larger of a toolbar's height with one image item and the text height of "Wg", which has
	  * both a tall letter and a descender. For example, a toolbar of 22 and text of 17 give 22.
	  * The GC and the shell are disposed once measured.
	  */
	 public static final int TRIM_DEFAULT_HEIGHT;
	 static {
		 Shell shell = new Shell(Display.getCurrent(), SWT.NONE);
		 shell.setLayout(new GridLayout());
		 ToolBar toolBar = new ToolBar(shell, SWT.NONE);
		 toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);
		 toolItem.setImage(JFaceResources.getImageRegistry().get(Dialog.DLG_IMG_MESSAGE_INFO));
		 shell.layout();
		 int toolItemHeight = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		 GC gc = new GC(shell);
		 Point textExtent = gc.textExtent("Wg");
		 gc.dispose();
		 TRIM_DEFAULT_HEIGHT = Math.max(toolItemHeight, textExtent.y);
		 shell.dispose();
	 }

	/**
	 * Each BrowserFunction defines a global JavaScript function of that name that calls into Java
	 * with the page's arguments; returning null gives the page no value. Most of the functions
	 * only log their first argument.
	 */
	private void addBrowserFunction() {
        new BrowserFunction(browser, "onClick") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Click event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDoubleClick") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Double click event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onContext") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Right-click (context) event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onHold") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Hold event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onRelease") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Release event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onSelectNode") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Node selected with arguments: " + arguments[0]);
                // A JavaScript array reaches Java as Object[]; each element is cast to String, so
                // node ids must arrive as strings.
                Object[] nodes = (Object[]) arguments[0];
                Set<String> nodesSelected = new HashSet<>();
                for (Object node : nodes) {
                    nodesSelected.add((String) node);
                }
                // The Node Editor shows the first selected node once its part has registered.
                INodeEditor nodeEditor = application.getContext().get(INodeEditor.class);
                // The editor is looked up on every call, so it is null, and nothing is shown,
                // until its part has registered itself.
                if (nodeEditor != null) {
                    nodeEditor.setNode(network.getNodeById((String) nodes[0]));
                }
                return null;
            }
        };

        new BrowserFunction(browser, "onSelectEdge") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Edge selected with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDeselectNode") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Node deselected with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDeselectEdge") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Edge deselected with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDragStart") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Drag start event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDragging") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Dragging event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onDragEnd") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Drag end event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onHoverNode") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Hover node event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onBlurNode") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Blur node event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onHoverEdge") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Hover edge event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onBlurEdge") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Blur edge event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onZoom") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Zoom event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onShowPopup") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Show popup event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onHidePopup") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Hide popup event received in Java");
                return null;
            }
        };

        // Begins an indeterminate task on the status line and keeps the monitor in currentMonitor,
        // where the worker started by onStabilized finishes it.
        new BrowserFunction(browser, "onStabilizationStart") {
            @Override
            public Object function(Object[] arguments) {
                logger.debug("Stabilization start event received in Java");
                currentMonitor = manager.getProgressMonitor();
          		currentMonitor.beginTask("Updating", IProgressMonitor.UNKNOWN);
                return null;
            }
        };

        new BrowserFunction(browser, "onStabilizationIterationsDone") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Stabilization iterations done event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        // Expects one JSON string such as {"nodePositions":[{"id":"a","x":10.5,"y":-3}]}; any
        // other argument is ignored. The JSON is parsed on the UI thread, and missing keys throw
        // here before any thread starts.
        new BrowserFunction(browser, "onStabilized") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Stabilized event received in Java with arguments: " + arguments[0]);
                if (arguments.length > 0 && arguments[0] instanceof String) {
                    String jsonString = (String) arguments[0];
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray nodePositions = jsonObject.getJSONArray("nodePositions");

                    // Process the node positions in a separate thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        	// Positions are written back and saved off the UI thread so a large
                        	// save does not freeze the view. Locking the network keeps this from
                        	// interleaving with saveNetwork. The status-line monitor is a widget, so
                        	// it is finished on the UI thread, also when the save fails.
                        	IProgressMonitor monitor = currentMonitor;
                        	try {
                        	synchronized (network) {
                        		 for (int i = 0; i < nodePositions.length(); i++) {
                                     JSONObject nodePosition = nodePositions.getJSONObject(i);
                                     String nodeId = nodePosition.getString("id");
                                     double x = nodePosition.getDouble("x");
                                     double y = nodePosition.getDouble("y");
                                     Node node = network.getNodeById(nodeId);
                                     // Ids the model does not know are skipped, leaving isDirty
                                     // unchanged for them.
                                     if (node != null) {
                                         node.setX(x);
                                         node.setY(y);
                                         isDirty = true;
                     				}
                                 }
                        		 // isDirty stays set after this save; only saveNetwork clears it.
                        		 network.saveNetwork(monitor);
							}
                        	} finally {
                         	     // The monitor is null when no stabilization start has been
                         	     // received since the view was created.
                         	     if(monitor != null) uiSync.asyncExec(monitor::done);
                        	}
                        }
                    }).start();
                }
                return null;
            }
        };

        new BrowserFunction(browser, "onResize") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Resize event received in Java with arguments: " + arguments[0]);
                return null;
            }
        };

        new BrowserFunction(browser, "onInitRedraw") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Init redraw event received in Java");
                return null;
            }
        };

        new BrowserFunction(browser, "onBeforeDrawing") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("Before drawing event received in Java");
                return null;
            }
        };

        new BrowserFunction(browser, "onAfterDrawing") {
            @Override
            public Object function(Object[] arguments) {
                System.out.println("After drawing event received in Java");
                return null;
            }
        };
    }

	/**
	 * Gives keyboard focus to the browser.
	 */
	public void setFocus() {
		browser.setFocus();
		
		
	}

	/**
	 * Logs an error and returns without a model; otherwise saves on a new thread and returns at
	 * once.
	 */
	@Override
	public void saveNetwork() {
		
		if(network==null) {
			logger.error("NetworkView : No Network  to save");
			return;
		}
		
		  // The task is begun on the calling thread before the worker starts; the local copy fixes
		  // the worker's monitor even if a stabilization start replaces currentMonitor meanwhile.
		  currentMonitor = manager.getProgressMonitor();
  		  currentMonitor.beginTask("Saving", IProgressMonitor.UNKNOWN);
		  IProgressMonitor monitor = currentMonitor;
		 new Thread(new Runnable() {
          @Override
          public void run() {
       
        		 // The dirty flag is cleared only after the save returns while the lock is held,
        		 // so a concurrent position update cannot slip between the save and the reset.
        		 // The status-line monitor is finished on the UI thread, also when the save fails.
        		 try {
        		 synchronized (network) {
        			   network.saveNetwork(monitor);
	       			   isDirty=false;
       	     }
        		 } finally {
        			   uiSync.asyncExec(monitor::done);
        		 }
          }
          }).start();
  		
		
	}

	/**
	 * Inlines the page and the vis-network script into one file that shows the network as the
	 * page does now, positions included. Before the page holds a network, the model's data is used.
	 */
	@Override
	public void exportHTML() {
		// Nothing to export from a missing or disposed browser.
		if (browser == null || browser.isDisposed()) {
			return;
		}
		String data;
		try {
			// A RuntimeException from building the model's JSON is shown to the user rather than
			// passed on.
			data = getShownNetworkJson();
		} catch (RuntimeException e) {
			logger.error("Can not get the network data", e);
			MessageDialog.openError(browser.getShell(), "Export HTML", "Can not get the network data: " + e.getMessage());
			return;
		}
		// Null means neither the page nor the model has a network.
		if (data == null) {
			MessageDialog.openInformation(browser.getShell(), "Export HTML", "There is no network to export.");
			return;
		}
		// Null when the user cancels the dialog.
		Path file = askFile("Export HTML", ".html", "network.html");
		if (file == null) {
			return;
		}
		try {
			// "<" only occurs inside JSON strings, where its escape sequence means the same, so a
			// "</script>" in a label can not end the script element.
			String boot = "initializeNetwork(" + data.replace("<", "\\u003c") + ");";
			// Files.writeString creates the file or truncates an existing one; write errors and
			// runtime errors are both shown in a dialog.
			Files.writeString(file, HtmlLoader.standalone("NetworkViewer.html", boot), StandardCharsets.UTF_8);
			logger.info("Network exported to " + file);
		} catch (IOException | RuntimeException e) {
			logger.error("Can not export the network to " + file, e);
			MessageDialog.openError(browser.getShell(), "Export HTML", "Can not export the network: " + e.getMessage());
		}
	}

	/**
	 * The page draws the graph's canvas on a white background and returns it as a PNG data URL,
	 * which is decoded into the file.
	 */
	@Override
	public void exportPNG() {
		// Nothing to export from a missing or disposed browser.
		if (browser == null || browser.isDisposed()) {
			return;
		}
		byte[] png;
		try {
			png = getNetworkImage();
		} catch (SWTException | IllegalArgumentException e) {
			logger.error("Can not get the network image", e);
			MessageDialog.openError(browser.getShell(), "Export PNG", "Can not get the network image: " + e.getMessage());
			return;
		}
		// Null when the page has no getNetworkImage or does not return a PNG data URL.
		if (png == null) {
			MessageDialog.openInformation(browser.getShell(), "Export PNG", "There is no network to export.");
			return;
		}
		Path file = askFile("Export PNG", ".png", "network.png");
		if (file == null) {
			return;
		}
		try {
			// Files.write creates the file or truncates an existing one.
			Files.write(file, png);
			logger.info("Network image exported to " + file);
		} catch (IOException e) {
			logger.error("Can not export the network image to " + file, e);
			MessageDialog.openError(browser.getShell(), "Export PNG", "Can not write the image: " + e.getMessage());
		}
	}

	/**
	 * The network as the page shows it, or the model's JSON when the page has none or can not be
	 * asked; null without either. Building the model's JSON may throw.
	 */
	private String getShownNetworkJson() {
		// evaluate runs the text as a function body, so the script uses return; the typeof check
		// yields null when the page has no getNetworkData, such as before it loads.
		try {
			Object result = browser.evaluate("return typeof getNetworkData === 'function' ? getNetworkData() : null;");
			// A null or empty answer falls through to the model's JSON, as does a script failure,
			// which is only logged.
			if (result instanceof String && !((String) result).isEmpty()) {
				return (String) result;
			}
		} catch (SWTException e) {
			logger.warn("Can not read the network from the page", e);
		}
		return network == null ? null : getNetworkJson();
	}

	/**
	 * The PNG bytes of the graph, or null when the page shows no network.
	 */
	private byte[] getNetworkImage() {
		// The page's answer must be a string beginning with the PNG data URL prefix; anything
		// else, including null, counts as no image.
		Object result = browser.evaluate("return typeof getNetworkImage === 'function' ? getNetworkImage() : null;");
		String prefix = "data:image/png;base64,";
		if (!(result instanceof String) || !((String) result).startsWith(prefix)) {
			return null;
		}
		// Strips the 22-character prefix and decodes the rest as standard Base64.
		return Base64.getDecoder().decode(((String) result).substring(prefix.length()));
	}

	/**
	 * Asks for the file to write, confirming overwrites. A name typed without an extension gets the
	 * given one, e.g. "graph" becomes "graph.png"; null when the user cancels.
	 */
	private Path askFile(String title, String extension, String fileName) {
		// The dialog offers the given extension first and all files second, and setOverwrite makes
		// it ask before an existing file is replaced.
		FileDialog dialog = new FileDialog(browser.getShell(), SWT.SAVE);
		dialog.setText(title);
		dialog.setFilterExtensions(new String[] { "*" + extension, "*.*" });
		dialog.setFileName(fileName);
		dialog.setOverwrite(true);
		String selected = dialog.open();
		if (selected == null) {
			return null;
		}
		Path file = Path.of(selected);
		// Only the last path element is checked, so a dot in a directory name does not count:
		// "/tmp/graph" becomes "/tmp/graph.png", while "graph.v2" is kept as typed.
		if (file.getFileName().toString().indexOf('.') < 0) {
			file = file.resolveSibling(file.getFileName() + extension);
		}
		return file;
	}

}
