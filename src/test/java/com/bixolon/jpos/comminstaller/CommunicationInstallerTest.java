/*
 * Runs CommunicationInstaller in a child JVM whose working directory is a temporary folder with a
 * ./lib of small files, then checks what it wrote. install starts this class's main in that JVM
 * and passes a folder to treat as the Java home. main calls runInstall with that folder; when a
 * second argument is given, it sets java.home instead and runs the silent install. Each file in
 * ./lib holds its own name as content, so each copied file shows which source it came from. Tests
 * run only on 64-bit Linux.
 */
package com.bixolon.jpos.comminstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bixolon.jpos.comminstaller.common.CommunicationInstaller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install job of "Run install", run in a JVM whose working directory holds the ./lib to install from. */
class CommunicationInstallerTest {

	/**
	 * Order matters: layOutLib(dir, 5) writes only the first five, leaving out libBXL64Com.so and
	 * bixolon-checkhealth.jar for the failure tests.
	 */
	private static final String[] LIB = {"javax.usb.properties", "javax.comm.properties", "javax.usb.api.jar", "comm.jar",
			"libJavaxUsb_x64.so", "libBXL64Com.so", "bixolon-checkhealth.jar"};

	/** What InstallerMainFrame's "Run install" calls, in the child JVM; with a minimum version, its silent install into java.home. */
	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			// java.home is pointed at the test's jre folder before the silent install runs.
			System.setProperty("java.home", args[0]);
			// The minimum version is parsed as a double, e.g. "1.5" gives 1.5.
			new CommunicationInstaller().runSilentInstall(Double.parseDouble(args[1]), true);
		} else
			new CommunicationInstaller().runInstall(args[0]);
	}

	private static Process install(Path dir, Path jre, String... minimumVersion) throws Exception {
		Files.createDirectories(jre.resolve("bin"));
		// jre/bin/java links to the running JVM's java, so the test folder has a java launcher at
		// that path.
		Files.createSymbolicLink(jre.resolve("bin/java"), Paths.get(System.getProperty("java.home"), "bin", "java"));
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// The child uses the test's classpath, so it finds this class and the installer; the jre
		// path comes first, then any minimum version.
		List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), CommunicationInstallerTest.class.getName(), jre.toString()));
		command.addAll(List.of(minimumVersion));
		// dir is the working directory, so ./lib resolves there; stderr is merged, so exception
		// text shows up in the output the tests check.
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	private static Path layOutLib(Path dir, int count) throws Exception {
		Files.createDirectories(dir.resolve("lib"));
		for (int i = 0; i < count; i++)
			Files.write(dir.resolve("lib").resolve(LIB[i]), LIB[i].getBytes());
		return dir;
	}

	@Test
	void copiesTheLibFilesIntoTheJavaAndWritesTheScripts(@TempDir Path dir) throws Exception {
		assumeTrue(SystemUtils.IS_OS_LINUX && "64".equals(System.getProperty("sun.arch.data.model")));
		Path jre = dir.resolve("jre");
		Process p = install(layOutLib(dir, LIB.length), jre);
		// Output is read to its end before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);

		assertEquals("javax.usb.properties", Files.readString(jre.resolve("lib/javax.usb.properties")));
		assertEquals("javax.comm.properties", Files.readString(jre.resolve("lib/javax.comm.properties")));
		assertEquals("javax.usb.api.jar", Files.readString(jre.resolve("lib/ext/javax.usb.api.jar")));
		assertEquals("comm.jar", Files.readString(jre.resolve("lib/ext/comm.jar")));
		// The x64 library lands under lib/amd64 with the _x64 suffix dropped from its name.
		assertEquals("libJavaxUsb_x64.so", Files.readString(jre.resolve("lib/amd64/libJavaxUsb.so")));
		assertEquals("libBXL64Com.so", Files.readString(jre.resolve("lib/amd64/libBXL64Com.so")));

		String script = Files.readString(dir.resolve("checkhealth.sh"));
		assertTrue(script.contains("export CLASS_PATH=$CLASS_PATH:lib/bixolon-checkhealth.jar:"), script);
		assertTrue(script.contains(jre + "/bin/java -cp $CLASS_PATH com.bixolon.jpos.checkhealth.CheckHealth $1 $2"), script);
		assertTrue(Files.readString(dir.resolve("bixolon-jclutility.sh"))
				.contains(" com.bixolon.jpos.jclutility.editor.ConfigurationUtilityMain"));
		// The script must be executable, not only written.
		assertTrue(new File(dir.toFile(), "checkhealth.sh").canExecute());
	}

	@Test
	void aMissingLibFileFailsTheInstallNamingIt(@TempDir Path dir) throws Exception {
		assumeTrue(SystemUtils.IS_OS_LINUX && "64".equals(System.getProperty("sun.arch.data.model")));
		Process p = install(layOutLib(dir, 5), dir.resolve("jre"));
		String out = new String(p.getInputStream().readAllBytes());
		assertNotEquals(0, p.waitFor());
		// The output must name lib/libBXL64Com.so, and no script may be written.
		assertTrue(out.contains("java.io.FileNotFoundException") && out.contains("lib/libBXL64Com.so"), out);
		assertTrue(Files.notExists(dir.resolve("checkhealth.sh")));
	}

	@Test
	void aMissingLibFileFailsTheSilentInstallBeforeCopying(@TempDir Path dir) throws Exception {
		assumeTrue(SystemUtils.IS_OS_LINUX && "64".equals(System.getProperty("sun.arch.data.model")));
		Path jre = dir.resolve("jre");
		Process p = install(layOutLib(dir, 5), jre, "1.5");
		String out = new String(p.getInputStream().readAllBytes());
		assertNotEquals(0, p.waitFor());
		// The silent install checks its sources first: it fails with this message and jre/lib is
		// never created, so nothing was copied.
		assertTrue(out.contains("InstallerException: not exist install src files."), out);
		assertTrue(Files.notExists(jre.resolve("lib")));
	}
}
