/*
 * Stand-in for a network label printer, which can't be had here. Run: java stubs/NetPrinter.java
 * It listens on $NET_PRINTER_HOST (default 127.0.0.1) and keeps its files in $NET_PRINTER_DIR
 * (default target/net-printer):
 * - port 9100 appends all the data of a connection to the file "received"; when the data starts
 *   with NB<port>,<ip>,1\r\n it connects back to that ip and port and sends what the file
 *   "answer" holds, then closes.
 * - port 59100 answers PS\r\n with one status byte: the first byte of the file "status", '0' when
 *   there is none.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class NetPrinter {
    interface Handler {
        void handle(Socket socket) throws IOException;
    }

    static final Path DIR = Path.of(System.getenv().getOrDefault("NET_PRINTER_DIR", "target/net-printer"));

    public static void main(String[] args) throws IOException {
        InetAddress host = InetAddress.getByName(System.getenv().getOrDefault("NET_PRINTER_HOST", "127.0.0.1"));
        Files.createDirectories(DIR);
        serve(new ServerSocket(9100, 50, host), NetPrinter::data);
        serve(new ServerSocket(59100, 50, host), NetPrinter::status);
        System.out.println("ready " + host.getHostAddress() + " " + DIR.toAbsolutePath());
    }

    static void serve(ServerSocket server, Handler handler) {
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    handler.handle(socket);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }).start();
    }

    static void data(Socket socket) throws IOException {
        byte[] data = socket.getInputStream().readAllBytes();
        Files.write(DIR.resolve("received"), data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("NB") && text.contains("\r\n")) {
            String[] nb = text.substring(2, text.indexOf("\r\n")).split(",");
            try (Socket back = new Socket(nb[1], Integer.parseInt(nb[0]))) {
                back.getOutputStream().write(file("answer"));
            }
        }
    }

    static byte[] file(String name) throws IOException {
        Path file = DIR.resolve(name);
        return Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
    }

    static void status(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder command = new StringBuilder();
        for (int c; !command.toString().endsWith("\r\n") && (c = in.read()) != -1; ) {
            command.append((char) c);
        }
        if (command.toString().equals("PS\r\n")) {
            byte[] code = file("status");
            OutputStream out = socket.getOutputStream();
            out.write(code.length > 0 ? code[0] : '0');
            out.flush();
        }
    }
}
