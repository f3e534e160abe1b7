/*
 * StandInPrinter: a stand-in for the BIXOLON receipt printer (with its cash drawer, MSR card reader,
 * customer display and label mode) that the device services reach through com.bixolon.comms.PortManager.
 * It is not the device and not a rebuild of its firmware: a small program that listens on 127.0.0.1
 * (port given as argument, default 9100) and answers what the services send:
 *   GS a n      ASB on (n != 0) / off; when on, a 4-byte ASB at once and on every state change
 *   GS I B/1/250/A/C/E, DLE EOT n, the statistics queries (08 5E ..., 08 0E ...), the MSR queries,
 *   the label status query "^cu\r\n"; ESC p / DLE DC4 open the drawer, which closes again a second later.
 * Everything else is consumed (length-prefixed payloads skipped) and written to standard output readably.
 *
 * Run:   java stubs/standin/StandInPrinter.java [port]
 * Standard input, one command a line:
 *   swipe <track1>|<track2>|<track3>   a card swipe (leave a track empty to leave it out)
 *   badswipe                           a swipe frame cut off before its trailer
 *   cover | paper | offline            toggle cover open / paper empty / offline
 *   drop                               close the connections (power off and on again)
 *   quit
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPrinter {
	static volatile boolean cover, paperEmpty, offline, drawerOpen;
	static final List<Conn> conns = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(server.accept());
					conns.add(c);
					new Thread(c).start();
				}
			} catch (IOException e) {
			}
		});
		acceptor.start();
		log("listening on 127.0.0.1:" + port);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equals("quit"))
				System.exit(0);
			command(line.trim());
		}
		acceptor.join(); // stdin closed: go on serving
	}

	static void command(String line) {
		if (line.startsWith("swipe")) {
			String[] t = (line.substring(5).trim() + "||").split("\\|", -1);
			int set = (t[0].isEmpty() ? 0 : 1) | (t[1].isEmpty() ? 0 : 2) | (t[2].isEmpty() ? 0 : 4);
			if (set == 0) {
				log("usage: swipe <track1>|<track2>|<track3>");
				return;
			}
			// track set: A=T1 B=T2 C=T1+T2 D=T3 E=T2+T3 F=T1+T2+T3 (T1+T3 goes as F with an empty T2)
			char letter = "?ABCDFEF".charAt(set);
			List<String> tracks = new java.util.ArrayList<>();
			for (int i = 0; i < 3; i++)
				if (!t[i].isEmpty() || letter == 'F')
					tracks.add(t[i]);
			// STX, track set, header up to 5 (one track) or 6 bytes ('1' at offset 2), tracks split by FS, ETX CR LF
			send("\u0002" + letter + (tracks.size() > 1 ? "1000" : "100") + String.join("\u001c", tracks) + "\u0003\r\n");
			log("[SWIPE " + letter + " " + String.join(" | ", tracks) + "]");
		} else if (line.equals("badswipe")) {
			send("\u0002B100;9999=99?"); // a frame cut off before its trailer (ETX CR LF)
			log("[BAD SWIPE]");
		} else if (line.equals("cover")) {
			cover = !cover;
			log("[cover " + (cover ? "open]" : "closed]"));
			sendAsb();
		} else if (line.equals("paper")) {
			paperEmpty = !paperEmpty;
			log("[paper " + (paperEmpty ? "empty]" : "loaded]"));
			sendAsb();
		} else if (line.equals("offline")) {
			offline = !offline;
			log(offline ? "[offline]" : "[online]");
			sendAsb();
		} else if (line.equals("drop")) {
			for (Conn c : conns)
				c.close();
		} else if (!line.isEmpty()) {
			log("commands: swipe <t1>|<t2>|<t3>, badswipe, cover, paper, offline, drop, quit");
		}
	}

	static void send(String s) {
		for (Conn c : conns)
			c.write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** ASB: b0 0x10 | drawer closed 0x04 (closeStatusPhaser "Low", as jpos.xml has it) | offline 0x08 | cover open 0x20;
	 *  b2 0x0C paper empty; b3 0x0F */
	static byte[] asb() {
		return new byte[] { (byte) (0x10 | (drawerOpen ? 0 : 0x04) | (offline ? 0x08 : 0) | (cover ? 0x20 : 0)), 0,
				(byte) (paperEmpty ? 0x0C : 0), 0x0F };
	}

	static void sendAsb() {
		for (Conn c : conns)
			if (c.asbOn)
				c.write(asb());
	}

	static void kickDrawer() {
		drawerOpen = true;
		log("[DRAWER OPEN]");
		sendAsb();
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			drawerOpen = false;
			log("[DRAWER CLOSED]");
			sendAsb();
		}).start();
	}

	static synchronized void log(String s) {
		System.out.println(s);
		System.out.flush();
	}

	/** one connection: reads commands, answers queries, logs the rest */
	static class Conn implements Runnable {
		final Socket socket;
		final PushbackInputStream in;
		final OutputStream out;
		final StringBuilder line = new StringBuilder();
		volatile boolean asbOn;
		boolean lastWasCR;

		Conn(Socket s) throws IOException {
			socket = s;
			in = new PushbackInputStream(new BufferedInputStream(s.getInputStream()), 8);
			out = s.getOutputStream();
		}

		synchronized void write(byte[] b) {
			try {
				out.write(b);
				out.flush();
			} catch (IOException e) {
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			log("[connected]");
			try {
				while (true) {
					parse(next());
					if (in.available() == 0)
						flushLine();
				}
			} catch (IOException e) {
				flushLine();
				log("[disconnected]");
			}
			conns.remove(this);
		}

		int next() throws IOException {
			int b = in.read();
			if (b < 0)
				throw new EOFException();
			return b;
		}

		byte[] take(int n) throws IOException {
			byte[] b = new byte[n];
			for (int i = 0; i < n; i++)
				b[i] = (byte) next();
			return b;
		}

		void mark(String s) {
			line.append(s);
		}

		void flushLine() {
			if (line.length() > 0)
				log(line.toString());
			line.setLength(0);
		}

		void reply(String s) {
			write(s.getBytes(StandardCharsets.ISO_8859_1));
		}

		void parse(int b) throws IOException {
			boolean cr = lastWasCR;
			lastWasCR = b == 0x0D;
			switch (b) {
			case 0x00:
				break;
			case 0x0A:
			case 0x0D:
				if (line.toString().endsWith("^cu")) { // label status: 0x40 cover open, 0x80 paper empty
					mark("[LABEL STATUS]");
					write(new byte[] { (byte) ((cover ? 0x40 : 0) | (paperEmpty ? 0x80 : 0)) });
				}
				if (!(b == 0x0A && cr)) // CR LF ends one line
					log(line.toString());
				line.setLength(0);
				break;
			case 0x0C:
				mark("[CLEAR]");
				break;
			case 0x1B:
				esc(next());
				break;
			case 0x1D:
				gs(next());
				break;
			case 0x10:
				dle(next());
				break;
			case 0x1C:
				mark(String.format("[FS %s]", name(next())));
				break;
			case 0x1F:
				us(next());
				break;
			case 0x08:
				bixolon(next());
				break;
			case 'B': // "BXL" LF lenHi lenLo: the wrapper some models get
				if (in.available() >= 5) {
					byte[] h = take(3);
					if (new String(h, StandardCharsets.ISO_8859_1).equals("XL\n")) {
						take(2);
						break;
					}
					in.unread(h);
				}
				line.append('B');
				break;
			default:
				if (b < 0x20)
					mark(String.format("<%02X>", b));
				else
					line.append((char) b);
			}
		}

		void esc(int c) throws IOException {
			switch (c) {
			case 'p':
				take(3);
				mark("[ESC p]");
				flushLine();
				kickDrawer();
				break;
			case '@':
				mark("[ESC @ init]");
				break;
			case '*': {
				int m = next(), n = next() | next() << 8;
				take(m == 32 || m == 33 ? 3 * n : n);
				mark("[BIT IMAGE]");
				break;
			}
			case 'W': { // display window (n 1 x y w h / n 0) or printer page area (8 bytes)
				int n = next(), m = next();
				take(m == 1 ? 4 : m == 0 ? 0 : 6);
				mark("[ESC W]");
				break;
			}
			case 0x1D: { // ESC GS m FS z n: the service's security block, k filler bytes follow
				int m = next();
				take(2);
				int n = next(), t = n == 0 ? 0 : m % n, k = t / 5 + t % 5;
				take(k < 10 ? 20 - k : k);
				mark("[SECURITY]");
				break;
			}
			case 0x1B: // ESC ESC GS S p: the security block of model 0
			case '#': // ESC # m a b: the security block of other models
				take(3);
				mark("[SECURITY]");
				break;
			case '$':
			case '\\':
				take(2);
				mark("[ESC " + (char) c + "]");
				break;
			default:
				if (" !-3=EGJMRTUVadert{".indexOf(c) >= 0)
					mark("[ESC " + (char) c + " " + next() + "]");
				else
					mark("[ESC " + name(c) + "]");
			}
		}

		void gs(int c) throws IOException {
			switch (c) {
			case 'a':
				int n = next();
				asbOn = n != 0;
				mark("[GS a " + n + "]");
				if (asbOn)
					write(asb());
				break;
			case 'I':
				info(next());
				break;
			case 'V':
				if (next() >= 65)
					next();
				flushLine();
				log("[CUT]");
				break;
			case '(': {
				int fn = next(), length = next() | next() << 8;
				byte[] p = take(fn == 'L' && length > 10 ? 10 : length);
				int w = 0, h = 0;
				if (p.length == 10) {
					w = p[6] & 0xFF | (p[7] & 0xFF) << 8;
					h = p[8] & 0xFF | (p[9] & 0xFF) << 8;
				}
				if (fn == 'L' && length > 10) // raster store (fn 112): the data is sized by the image's width and height, as the printer does
					take(p[1] == 0x70 ? (w + 7) / 8 * h : length - 10);
				if (fn == 'E' && p.length == 2 && p[0] == 4 && p[1] == 8) {
					mark("[MSR SENTINEL OPTION]");
					reply("7!00000000\0");
				} else if (fn == 'k' && p.length > 3 && p[1] == 0x50) {
					mark("[2D BARCODE " + new String(p, 3, p.length - 3, StandardCharsets.ISO_8859_1) + "]");
				} else if (fn == 'L' && p.length == 10 && p[1] == 0x70) {
					mark("[IMAGE " + w + "x" + h + "]");
				} else {
					mark("[GS ( " + (char) fn + "]");
				}
				break;
			}
			case 'k': {
				int m = next();
				String data;
				if (m < 65) {
					StringBuilder s = new StringBuilder();
					for (int d; (d = next()) != 0;)
						s.append((char) d);
					data = s.toString();
				} else {
					data = new String(take(next()), StandardCharsets.ISO_8859_1);
				}
				mark("[BARCODE " + m + " " + data + "]");
				break;
			}
			case 'v': { // GS v 0 m xL xH yL yH data
				take(2);
				int w = next() | next() << 8, h = next() | next() << 8;
				take(w * h);
				mark("[RASTER IMAGE " + w * 8 + "x" + h + "]");
				break;
			}
			case '*': {
				int x = next(), y = next();
				take(x * y * 8);
				mark("[DOWNLOADED IMAGE]");
				break;
			}
			case 'L':
			case 'W':
			case 'P':
			case '$':
			case '\\':
				take(2);
				mark("[GS " + (char) c + "]");
				break;
			default:
				if ("!BHbfhw/r".indexOf(c) >= 0)
					mark("[GS " + (char) c + " " + next() + "]");
				else
					mark("[GS " + name(c) + "]");
			}
		}

		void info(int n) {
			mark("[GS I " + name(n) + "]");
			switch (n) {
			case 'B': reply("_BIXOLON\0"); break;
			case 'A': reply("_V02.00 STANDIN\0"); break;
			case 'C': reply("_SRP-350plusIII\0"); break;
			case 'E': reply("_STANDIN\0"); break;
			case 1: reply(" "); break;
			default: write(new byte[] { 0 }); // GS I 250 (encoding): 0 = code page
			}
		}

		void dle(int c) throws IOException {
			if (c == 0x04) { // DLE EOT n: one status byte (fixed bits 0x12)
				int n = next(), s = 0x12;
				if (n == 1)
					s |= (drawerOpen ? 0 : 0x04) | (offline ? 0x08 : 0);
				else if (n == 2)
					s |= (cover ? 0x04 : 0) | (paperEmpty ? 0x20 : 0);
				else if (n == 4)
					s |= paperEmpty ? 0x6C : 0;
				mark("[DLE EOT " + n + "]");
				write(new byte[] { (byte) s });
			} else if (c == 0x14) {
				take(3);
				mark("[DLE DC4]");
				flushLine();
				kickDrawer();
			} else {
				in.unread(c); // DLE prefix of a real-time GS command
			}
		}

		void us(int c) throws IOException {
			if (c == '$')
				mark("[CURSOR " + next() + "," + next() + "]");
			else if ("rECXY".indexOf(c) >= 0)
				mark("[US " + (char) c + " " + next() + "]");
			else
				mark("[US " + name(c) + "]");
		}

		void bixolon(int c) throws IOException {
			if (c == 0x1C) // prefix of a real-time GS a
				return;
			if (c == 'C') { // RLE image: 08 43 52 ... up to 08 43 52 FF
				int[] end = { 8, 0x43, 0x52, 0xFF };
				for (int m = 0; m < 4;) {
					int d = next();
					m = d == end[m] ? m + 1 : d == 8 ? 1 : 0;
				}
				mark("[RLE IMAGE]");
			} else if (c == 0x4D) {
				int d = next();
				if (d == 0x53) { // 08 4D 53 02 00 fn [n]: MSR encryption / dynamic sentinels
					take(2);
					int fn = next();
					if (fn == 0x35) {
						mark("[MSR ENCRYPTION]");
						write(new byte[] { 0 });
					} else if (fn == 0x34) {
						int t = next();
						mark("[MSR SENTINELS " + (char) t + "]");
						reply("7\u0081" + (char) t + (t == '1' ? "%" : ";") + "\u001f?\0");
					}
				} else {
					mark("[08 4D " + name(d) + " " + name(next()) + "]");
				}
			} else if (c == 0x5E) { // serial number
				take(5);
				mark("[SERIAL NUMBER]");
				reply("8!STANDIN0001\0");
			} else if (c == 0x0E) { // counters: 'c' cutter, 'h' head
				take(4);
				mark("[COUNTER " + (char) next() + "]");
				reply("_1234\0");
			} else {
				mark("[08 " + name(c) + "]");
			}
		}

		static String name(int c) {
			return c > 0x20 && c < 0x7F ? String.valueOf((char) c) : String.format("%02X", c);
		}
	}
}
