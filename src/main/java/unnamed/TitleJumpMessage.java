package unnamed;

import com.pelreto.cedp.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Title jump message, id 50100, from the flung server: asks the Xlet to start a disc title.
 * Packed as big-endian ints id, title.
 */
public final class TitleJumpMessage {
    public static final int MESSAGE_ID = 50100;

    private int title;

    public TitleJumpMessage() {
    }

    /**
     * Reads the title from a packed message. A buffer that is not a whole title jump message is
     * logged and leaves the title as it was.
     */
    public void unpack(byte[] buf) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
            int id = in.readInt();
            if (id != MESSAGE_ID) {
                Log.msg("TitleJumpMessage.unpack: not a title jump message, id " + id);
                return;
            }
            this.title = in.readInt();
        } catch (IOException e) {
            Log.msg("TitleJumpMessage.unpack: short message");
            Log.msg(e);
        }
    }

    /**
     * The title number to start; 0 until a message is unpacked.
     */
    public int getTitle() {
        return this.title;
    }
}
