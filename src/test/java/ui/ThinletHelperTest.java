/*
 * Builds a ThinletHelper with a panel holding a two-column table, opens it in a MainFrame before
 * each test and disposes of the frame after it. The header test sets this class's sorted method as
 * the header action and adds a listener that counts mouse presses on the table. It then sends
 * mouse gestures through the mouse helper, which runs each gesture on the event thread. Two other
 * tests check resource lookup past a context loader that finds nothing and the bar image of a
 * progress cell.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Extension properties of ThinletHelper in a real window (run under xvfb-run). */
public class ThinletHelperTest {
    private ThinletHelper thinlet;
    private MainFrame frame;
    /**
     * Set by sorted when the header action fires, so each click can be checked against the header
     * object.
     */
    private Object sortedHeader;
    private int mouseEventsSeen;

    /**
     * Public so the action string given to setMethod can call it on this test instance; the test
     * expects its argument to be the header.
     */
    public void sorted(Object header) {
        sortedHeader = header;
    }

    @Before
    public void openWindow() throws Exception {
        thinlet = new ThinletHelper();
        thinlet.add(thinlet.parse(new ByteArrayInputStream(("<panel columns='1'><table name='files' weightx='1' weighty='1'>"
                + "<header><column name='nameCol' text='Name' width='120'/><column name='sizeCol' text='Size' width='80'/></header>"
                + "<row><cell text='b.txt'/><cell name='progress'/></row></table></panel>").getBytes())));
        frame = new MainFrame("Red Bird", thinlet, 400, 300, "/images/logoIcon.png");
    }

    @After
    public void closeWindow() {
        frame.dispose();
    }

    /**
     * One gesture (pairs of event id and x) as one task on the event thread, as AWT delivers it,
     * so it does not race the layout and no crossing event from the display comes between its steps.
     */
    private void mouse(int y, int... idAndX) throws Exception {
        java.awt.EventQueue.invokeAndWait(() -> {
            for (int i = 0; i < idAndX.length; i += 2) {
                // Each event has modifiers 0 and click count 1, and is dispatched straight into
                // the component rather than posted to the queue.
                thinlet.dispatchEvent(new MouseEvent(thinlet, idAndX[i], System.currentTimeMillis(), 0, idAndX[i + 1], y, 1, false));
            }
        });
    }

    @Test
    public void headerClickSelectsColumnTogglesSortAndCallsAction() throws Exception {
        Object table = thinlet.find("files");
        Object header = thinlet.getParent(thinlet.find("sizeCol"));
        thinlet.setMethod(header, "action", "sorted(this)", table, this);
        thinlet.setBoolean(header, "resizable", true);
        thinlet.setInteger(table, "rowHeight", 20);
        thinlet.addThinletEventListener(new EventHandler() {
            public void onEvent(AWTEvent e, Object component, Object part, Object focusOwner) {
                if (e.getID() == MouseEvent.MOUSE_PRESSED && component == thinlet.find("files")) {
                    mouseEventsSeen++;
                }
            }
        });
        Rectangle port = null;
        // The port rectangle is polled every 20 ms, for up to 200 tries (4 seconds), until the
        // shown table reports it.
        for (int i = 0; i < 200 && port == null; i++) {
            Thread.sleep(20);
            port = thinlet.getRectangle(table, ":port");
        }
        assertNotNull(port);
        Rectangle bounds = thinlet.getRectangle(table, "bounds");
        // The name column is 120 wide, so 120 + 30 lands inside the size column; half of port.y
        // gives a y inside the header band above the rows.
        int x = bounds.x + port.x + 120 + 30, y = bounds.y + port.y / 2;
        for (int click = 0; click < 2; click++) {
            mouse(y, MouseEvent.MOUSE_MOVED, x, MouseEvent.MOUSE_PRESSED, x, MouseEvent.MOUSE_RELEASED, x);
            assertSame(header, sortedHeader);
            // Index 1 is the second column, sizeCol.
            assertEquals(1, thinlet.getSelectedIndex(header));
            assertSame(thinlet.find("sizeCol"), thinlet.getSelectedItem(header));
            // The first click sorts ascending and the second turns it to descending.
            assertEquals(click == 0 ? "ascent" : "descent", thinlet.getChoice(thinlet.find("sizeCol"), "sort"));
        }
        // Each of the two clicks delivered exactly one press on the table to the listener.
        assertEquals(2, mouseEventsSeen);

        // dragging the border between the columns resizes the first one
        x = bounds.x + port.x + 120;
        // Pressing on the border at 120 and dragging 40 pixels right widens nameCol from 120 to
        // 160.
        mouse(y, MouseEvent.MOUSE_MOVED, x, MouseEvent.MOUSE_PRESSED, x,
                MouseEvent.MOUSE_DRAGGED, x + 40, MouseEvent.MOUSE_RELEASED, x + 40);
        assertEquals(160, thinlet.getInteger(thinlet.find("nameCol"), "width"));
    }

    /** A context loader that finds nothing leaves the search to this class's and the caller's loaders. */
    @Test
    public void resourcesAreFoundPastAnEmptyContextLoader() throws Exception {
        Thread current = Thread.currentThread();
        ClassLoader context = current.getContextClassLoader();
        // With no URLs and a null parent, this loader can find no resource.
        current.setContextClassLoader(new java.net.URLClassLoader(new java.net.URL[0], null));
        try {
            assertTrue(ResourceFinder.findResources("images/logoIcon.png", ThinletHelperTest.class).hasMoreElements());
        } finally {
            // Restores the previous loader so later code on this thread sees it again.
            current.setContextClassLoader(context);
        }
    }

    @Test
    public void progressCellShowsItsValueAsABar() {
        Object cell = thinlet.find("progress");
        thinlet.setBoolean(cell, "progressEnabled", true);
        thinlet.setInteger(cell, "value", 25);
        thinlet.setString(cell, "valueStr", "512 B / 2 KB");
        // With progressEnabled set, the cell's icon is expected to be a 255 by 16 image, and
        // reading it must leave value at 25.
        Image bar = thinlet.getIcon(cell, "icon");
        assertNotNull(bar);
        assertEquals(255, bar.getWidth(null));
        assertEquals(16, bar.getHeight(null));
        assertEquals(25, thinlet.getInteger(cell, "value"));
    }
}
