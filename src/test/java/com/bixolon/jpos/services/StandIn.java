package com.bixolon.jpos.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The stand-in printer (stubs/standin) on a free port, and the shipped jpos.xml pointed at it for the host;
 * a test class has it for all its tests with {@code @RegisterExtension static final StandIn standIn = new StandIn();}
 */
public class StandIn implements BeforeAllCallback, AfterAllCallback {
	/**
	 * This is the system property the JavaPOS host reads to find its jpos.xml.
	 */
	static final String POPULATOR_FILE = "jpos.config.populatorFile";
	public int port;
	Process process;
	Path xml;
	public final List<String> shown = new CopyOnWriteArrayList<>();

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		start();
	}

	@Override
	public void afterAll(ExtensionContext context) throws Exception {
		stop();
	}

	public void start() throws Exception {
		// The port comes from binding port 0. It is released before the StandIn process binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/standin/StandInPrinter.java",
				String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the first output line appears; only a line starting with "listening" counts
		// as started.
		if (!out.readLine().startsWith("listening"))
			throw new IllegalStateException("stand-in did not start");
		// A daemon thread keeps draining output into shown, so the child never blocks on a full
		// pipe and cannot keep the JVM alive.
		Thread drain = new Thread(() -> out.lines().forEach(shown::add));
		drain.setDaemon(true);
		drain.start();
		xml = Files.createTempFile("jpos", ".xml");
		// Every value="9100" or value="9101" in the shipped jpos.xml is pointed at the StandIn
		// port. For example, with port 41234 it becomes value="41234".
		Files.writeString(xml, Files.readString(Path.of("jpos.xml")).replaceAll("value=\"910[01]\"", "value=\"" + port + "\""));
		System.setProperty(POPULATOR_FILE, xml.toString());
	}

	/** a command line on the stand-in's standard input (swipe, badswipe, cover, ...) */
	public void command(String line) throws Exception {
		process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
		process.getOutputStream().flush();
	}

	public boolean shows(String text) throws InterruptedException {
		// Checks up to 50 times, 100 ms apart, that is 5 s in all.
		for (int i = 0; i < 50; i++) {
			if (String.join("", shown).contains(text)) // one write may come in several lines
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	public void stop() throws Exception {
		process.destroy();
		// The property is cleared, so later test classes do not read the deleted file.
		System.clearProperty(POPULATOR_FILE);
		Files.delete(xml);
	}
}
