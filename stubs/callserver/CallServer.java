// Stand-in for the app's call server (not to be had here): a small working server on
// loopback. It accepts clients, learns each client's userID from its heartbeat (a 4-byte
// little-endian int), sends 9090 to the user who is called and 4444 to all connected clients,
// and can close one user's connection.
package callserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallServer implements Runnable {
    private final ServerSocket serverSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Map<Integer, Socket> users = new ConcurrentHashMap<>();

    /** Listens on 127.0.0.1 on a free port. */
    public CallServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(this).start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                clients.add(client);
                new Thread(() -> listen(client)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Reads the client's heartbeats until it disconnects. */
    private void listen(Socket client) {
        try (DataInputStream in = new DataInputStream(client.getInputStream())) {
            while (true) {
                users.put(Integer.reverseBytes(in.readInt()), client);
            }
        } catch (IOException e) {
            clients.remove(client);
            users.values().remove(client);
        }
    }

    /** Whether a connected client has sent this userID in its heartbeat. */
    public boolean isOnline(int userID) {
        return users.containsKey(userID);
    }

    public void call(int userID) throws IOException {
        Socket client = users.get(userID);
        if (client != null) {
            send(client, 9090);
        }
    }

    public void broadcast() throws IOException {
        for (Socket client : clients) {
            send(client, 4444);
        }
    }

    private static void send(Socket client, int message) throws IOException {
        client.getOutputStream().write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(message).array());
    }

    /** Closes the connection of this user, as a server restart would. */
    public void drop(int userID) throws IOException {
        users.remove(userID).close();
    }

    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
