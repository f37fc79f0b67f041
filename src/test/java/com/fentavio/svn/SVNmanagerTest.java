/*
 * Integration tests for SVNmanager against a live repository. Each test builds source trees in a
 * JUnit temporary folder, then imports, checks out or releases them under a package name suffixed
 * with System.nanoTime, so repeated runs use fresh paths. Results are checked by flattening
 * directories into sorted path-to-content maps and comparing the maps.
 */
package com.fentavio.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the local server that svn-server.sh starts at http://127.0.0.1/svn; the built-in
 * URL reaches it through the hosts file given to the JVM.
 */
public class SVNmanagerTest {

	private static final String URL = "http://127.0.0.1/svn";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final SVNmanager manager = new SVNmanager(URL, null, null);

	private static String unique(String prefix) {
		return prefix + "-" + System.nanoTime();
	}

	private static void write(File file, String text) throws IOException {
		// Creating parent directories lets callers write nested paths such as sub/b.txt in a
		// single call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Relative path to content ("/" for a directory), .svn left out. */
	private static TreeMap<String, String> tree(File dir) throws IOException {
		// The map is sorted by key, so two trees compare equal regardless of the order listFiles
		// returns.
		TreeMap<String, String> map = new TreeMap<String, String>();
		tree(dir, "", map);
		return map;
	}

	private static void tree(File dir, String prefix, TreeMap<String, String> map) throws IOException {
		for (File f : dir.listFiles()) {
			// Skipping working-copy metadata lets a checkout compare equal to a plain source
			// folder.
			if (".svn".equals(f.getName())) {
				continue;
			}
			String path = prefix + f.getName();
			if (f.isDirectory()) {
				// Directories map to "/" so that replacing a directory with a file of the same
				// name changes the map.
				map.put(path, "/");
				tree(f, path + "/", map);
			} else {
				map.put(path, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			}
		}
	}

	private File source() throws IOException {
		File src = tmp.newFolder();
		// The tree flattens to {a.txt=one, sub=/, sub/b.txt=two}.
		write(new File(src, "a.txt"), "one");
		write(new File(src, "sub/b.txt"), "two");
		return src;
	}

	@Test
	public void importPackageCreatesPackage() throws Exception {
		String name = unique("import");
		assertFalse(manager.isPackageExist(name));
		long rev = manager.importPackage(source().getPath(), name);
		assertTrue(rev > 0);
		assertTrue(manager.isPackageExist(name));
		// Only the package path itself is expected to count as a package, not a file inside it.
		assertFalse(manager.isPackageExist(name + "/a.txt"));
	}

	@Test
	public void checkOutPackageFetchesHead() throws Exception {
		String name = unique("checkout");
		File src = source();
		long rev = manager.importPackage(src.getPath(), name);
		File dest = new File(tmp.getRoot(), "wc");
		// Checkout into a new folder must return the import's revision and reproduce the source
		// tree exactly.
		assertEquals(rev, manager.checkOutPackage(dest.getPath(), name));
		assertEquals(tree(src), tree(dest));
	}

	@Test
	public void releasePackageImportsThenMirrorsChanges() throws Exception {
		String name = unique("release");
		File work = tmp.newFolder();
		File v1 = source();
		// gone.txt and the swap directory exist only in v1, so the second release must delete a
		// file and turn a directory into a file.
		write(new File(v1, "gone.txt"), "gone");
		write(new File(v1, "swap/c.txt"), "dir");
		long first = manager.releasePackage(name, v1.getPath(), work.getPath(), "v1");
		assertTrue(manager.isPackageExist(name));

		File v2 = tmp.newFolder();
		write(new File(v2, "a.txt"), "changed");
		write(new File(v2, "sub/b.txt"), "two");
		write(new File(v2, "newdir/d.txt"), "new");
		write(new File(v2, "swap"), "file");
		long second = manager.releasePackage(name, v2.getPath(), work.getPath(), "v2");
		// The second release must be exactly one commit after the first and must leave the work
		// folder empty.
		assertEquals(first + 1, second);
		assertEquals(0, work.listFiles().length);

		File check = new File(tmp.getRoot(), "check");
		assertEquals(second, manager.checkOutPackage(check.getPath(), name));
		// The checkout must match v2: a.txt changed, gone.txt removed, newdir added and swap now a
		// file.
		assertEquals(tree(v2), tree(check));
	}

	@Test
	public void importPackageToSVNUsesBuiltInURL() throws Exception {
		String name = unique("builtin");
		// The static call takes no manager instance, and the result is then verified through the
		// instance.
		long rev = SVNmanager.importPackageToSVN(name, source().getPath(), tmp.newFolder().getPath(), "m");
		assertTrue(rev > 0);
		assertTrue(manager.isPackageExist(name));
	}

	@Test
	public void copyErrorsAreThrown() throws Exception {
		File file = tmp.newFile();
		try {
			// A null source must raise IllegalArgumentException, and a missing source file must
			// raise IllegalStateException.
			manager.copyAndChange(null, file, tmp.newFolder());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			manager.copyFile(new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "target"));
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
