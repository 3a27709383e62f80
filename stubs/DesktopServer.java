// A stand-in for the desktop server that the app commands: it is not that program, only a small
// working replacement that speaks the app's protocol (../shared/PROTOCOL.md) on ports 7800 and 7700.
// The desktop is a picture kept in memory; the drives are folders of this machine.
//
// Run with the JDK alone:
//   java stubs/DesktopServer.java [--name NAME] [--version 1.0] [--screen 800x600] ROOT...
// Each ROOT folder is a drive, C:\ first. Every command received is printed on standard output.

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;

public class DesktopServer {
    static final String QUESTIONS = "What is your pet's name?|In which city were you born?|What was your first school?";
    static final int CHAR_WIDTH = 10, LINE_HEIGHT = 18;

    static String name, version = "1.0";
    static List<File> drives = new ArrayList<>();
    static BufferedImage screen;

    // Kept while the stand-in runs.
    static volatile String password = "comdroid";
    static volatile String runCount = "0";
    static volatile String securityQuestionAnswer;
    static volatile int zoom = 1;
    static int textX = 10, textY = 24;

    public static void main(String[] args) throws Exception {
        name = InetAddress.getLocalHost().getHostName();
        int width = 800, height = 600;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--name": name = args[++i]; break;
                case "--version": version = args[++i]; break;
                case "--screen":
                    String[] size = args[++i].split("x");
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                    break;
                default: drives.add(new File(args[i]).getAbsoluteFile());
            }
        }
        screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = screen.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();

        ServerSocket commands = new ServerSocket(7800);
        ServerSocket frames = new ServerSocket(7700);
        serve(frames, false);
        System.out.println("desktop " + name + " (" + width + "x" + height + ") listening on ports 7800 and 7700");
        serve(commands, true);
    }

    static void serve(ServerSocket server, boolean commands) {
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket sock = server.accept();
                    new Thread(() -> {
                        try (sock) {
                            DataInputStream in = new DataInputStream(sock.getInputStream());
                            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
                            if (commands) command(in, out);
                            else frames(in, out);
                        } catch (IOException e) {
                            // The app closed the connection; the others go on.
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
    }

    static void line(DataOutputStream out, String s) throws IOException {
        out.writeBytes(s + "\r\n");
        out.flush();
    }

    @SuppressWarnings("deprecation")
    static void command(DataInputStream in, DataOutputStream out) throws IOException {
        String cmd = in.readLine();
        if (cmd == null) return;
        System.out.println(cmd);
        if (cmd.equals("checkserver")) {
            line(out, name);
            line(out, "server ok");
        } else if (cmd.equals("version verification")) {
            if (("version " + version).equals(in.readLine())) {
                line(out, "verified");
                line(out, password);
            } else {
                line(out, "not verified");
            }
        } else if (cmd.equals("send run count")) {
            line(out, runCount);
            if ("sending run count".equals(in.readLine())) {
                String count = in.readLine();
                if (count != null) runCount = count;
            }
        } else if (cmd.equals("set security question")) {
            line(out, QUESTIONS);
            if ("sending que ans".equals(in.readLine())) {
                securityQuestionAnswer = in.readLine();
            }
        } else if (cmd.equals("forgot password")) {
            line(out, securityQuestionAnswer != null ? "1" : "0");
            if ("send sec que ans".equals(in.readLine())) {
                line(out, securityQuestionAnswer);
                in.readLine();
            }
        } else if (cmd.equals("send password")) {
            line(out, password);
        } else if (cmd.equals("change password")) {
            line(out, password);
            if ("sending new password".equals(in.readLine())) {
                String newPassword = in.readLine();
                password = newPassword;
                line(out, "Password Changed Successfully");
            }
        } else if (cmd.equals("Send Screen Size")) {
            line(out, "Screen Size");
            out.writeInt(screen.getWidth());
            out.writeInt(screen.getHeight());
            out.flush();
        } else if (cmd.startsWith("Sending Zoom Size-")) {
            zoom = Integer.parseInt(cmd.substring("Sending Zoom Size-".length()));
            line(out, "Zoom Size Set");
        } else if (cmd.startsWith("mouseclick ") || cmd.startsWith("doubleclick ") || cmd.startsWith("Right Click*")) {
            String[] f = cmd.split("[ *]");
            Color mark = cmd.startsWith("mouseclick") ? Color.RED : cmd.startsWith("doubleclick") ? Color.BLUE : Color.GREEN;
            click(Integer.parseInt(f[f.length - 2]), Integer.parseInt(f[f.length - 1]), mark);
            line(out, "done");
        } else if (cmd.startsWith("keypress ")) {
            type(Integer.parseInt(cmd.substring("keypress ".length())));
            line(out, "done");
        } else if (cmd.equals("shutdown")) {
            line(out, "Shutting Down");
            System.out.println("the desktop shuts down");
            System.exit(0);
        } else if (cmd.equals("Send Drives")) {
            line(out, "Sending Drives");
            for (int i = 0; i < drives.size(); i++) {
                File d = drives.get(i);
                line(out, "Local Disk (" + (char) ('C' + i) + ":)");
                line(out, "drive");
                out.writeLong(d.getTotalSpace());
                out.writeLong(d.getFreeSpace());
                line(out, (char) ('C' + i) + ":\\");
            }
            line(out, "END");
        } else if (cmd.startsWith("Send Folders*")) {
            String path = cmd.substring("Send Folders*".length());
            line(out, "Sending Folders");
            File[] entries = file(path).listFiles();
            if (entries != null) {
                Arrays.sort(entries);
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String prefix = path.endsWith("\\") ? path : path + "\\";
                for (File f : entries) {
                    line(out, f.getName() + "@" + (f.isDirectory() ? "folder" : "file") + "@" + f.length() + "@"
                            + df.format(new Date(f.lastModified())) + "@" + prefix + f.getName());
                }
            }
            line(out, "END");
        } else if (cmd.startsWith("download*")) {
            File f = file(cmd.substring("download*".length()));
            line(out, "Sending File");
            out.writeLong(f.length());
            line(out, f.getName());
            try (InputStream fin = new FileInputStream(f)) {
                fin.transferTo(out);
            }
            out.flush();
            System.out.println(in.readLine());
        } else if (cmd.startsWith("Delete *")) {
            File f = file(cmd.substring("Delete *".length()));
            line(out, "Deleting File");
            line(out, f.delete() ? f.getName() + " Deleted Successfully" : f.getName() + " could not be Deleted");
        } else {
            line(out, "Unknown Command");
        }
    }

    /** C:\a\b is a/b under the first drive's folder, D:\... under the second's. */
    static File file(String path) {
        File f = drives.get(Character.toUpperCase(path.charAt(0)) - 'C');
        for (String part : path.substring(2).split("\\\\")) {
            if (!part.isEmpty()) f = new File(f, part);
        }
        return f;
    }

    /** Marks where a click lands on the desktop: the app sends image-view pixels, at the zoom it last set. */
    static synchronized void click(int x, int y, Color mark) {
        Graphics2D g = screen.createGraphics();
        g.setColor(mark);
        g.fillOval(x / zoom - 6, y / zoom - 6, 12, 12);
        g.dispose();
    }

    /** Types a key, given as its java.awt.event.KeyEvent VK code, at the text cursor. */
    static synchronized void type(int code) {
        Graphics2D g = screen.createGraphics();
        if (code == 10) {
            textX = 10;
            textY += LINE_HEIGHT;
        } else if (code == 8) {
            textX = Math.max(10, textX - CHAR_WIDTH);
            g.setColor(Color.WHITE);
            g.fillRect(textX, textY - LINE_HEIGHT + 4, CHAR_WIDTH, LINE_HEIGHT);
        } else if (code >= 32 && code < 127) {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 16));
            g.drawString(String.valueOf((char) code), textX, textY);
            textX += CHAR_WIDTH;
        }
        g.dispose();
    }

    @SuppressWarnings("deprecation")
    static void frames(DataInputStream in, DataOutputStream out) throws IOException {
        do {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            synchronized (DesktopServer.class) {
                ImageIO.write(screen, "png", png);
            }
            out.writeLong(png.size());
            png.writeTo(out);
            out.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        } while ("File Received".equals(in.readLine()));
    }
}
