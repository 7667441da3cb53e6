// Stand-in for the maker's engine (com.pelreto.bluray): a small working replacement written from its callers.
package com.pelreto.bluray;

import com.pelreto.cedp.Action;
import com.pelreto.cedp.Controller;
import com.pelreto.cedp.Device;

import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The Blu-ray remote: key presses on the root container become Actions of idiom 2010. ENTER is
 * id 1009; any other key has its key code as id.
 */
public class BDRemote extends Controller
{
    private Container root;

    private final KeyAdapter keys = new KeyAdapter()
    {
        public void keyPressed(KeyEvent e)
        {
            int id = (e.getKeyCode() == KeyEvent.VK_ENTER ? 1009 : e.getKeyCode());
            push(new Action(2010, id));
        }
    };

    public void open(Device device)
    {
        root = ((BDDevice) device).getRoot();
        root.addKeyListener(keys);
        // As an Xlet does with its scene, so the keys come here.
        root.requestFocus();
    }

    public void close()
    {
        if (root != null)
        {
            root.removeKeyListener(keys);
            root = null;
        }
    }
}
