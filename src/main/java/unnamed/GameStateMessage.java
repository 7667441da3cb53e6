package unnamed;

import com.pelreto.cedp.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game state message, id 9098, sent both ways. The flung server sends it with gameId 1, gameState
 * 0 and the location of a story (address, port, path, and delay = the storybook id); the Xlet
 * sends it with gameId 1 and its state: 0 fetch started, 1 load done, 2 load failed, 3 ping, 4
 * last page shown.
 * Packed as big-endian ints id, gameId, gameState, address, port, delay, then a boolean that says
 * whether a path follows, then the path in DataOutput.writeUTF form.
 */
public final class GameStateMessage {
    public static final int MESSAGE_ID = 9098;

    public int gameId;
    public int gameState;
    /**
     * IPv4 address of the sender's HTTP server, first octet in the high byte.
     */
    public int address;
    public int port;
    public int delay;
    /**
     * Story path on the HTTP server, without the ".xml"; null when absent.
     */
    public String path;

    public GameStateMessage() {
    }

    public GameStateMessage(int gameId, int gameState) {
        this.gameId = gameId;
        this.gameState = gameState;
    }

    /**
     * The packed message, starting with its id. Returns null if it can't be packed (a path too
     * long for writeUTF).
     */
    public byte[] pack() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MESSAGE_ID);
            out.writeInt(this.gameId);
            out.writeInt(this.gameState);
            out.writeInt(this.address);
            out.writeInt(this.port);
            out.writeInt(this.delay);
            out.writeBoolean(this.path != null);
            if (this.path != null) {
                out.writeUTF(this.path);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            Log.msg(e);
            return null;
        }
    }

    /**
     * Reads the fields from a packed message. A buffer that is not a whole game state message is
     * logged and leaves the fields read so far.
     */
    public void unpack(byte[] buf) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
            int id = in.readInt();
            if (id != MESSAGE_ID) {
                Log.msg("GameStateMessage.unpack: not a game state message, id " + id);
                return;
            }
            this.gameId = in.readInt();
            this.gameState = in.readInt();
            this.address = in.readInt();
            this.port = in.readInt();
            this.delay = in.readInt();
            this.path = in.readBoolean() ? in.readUTF() : null;
        } catch (IOException e) {
            Log.msg("GameStateMessage.unpack: short message");
            Log.msg(e);
        }
    }
}
