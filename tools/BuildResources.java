/*
 * Builds the resource package for a Maven build: the app's res tree is copied into a fresh merged
 * directory, and every resource name defined by the merged and library trees is collected.
 * R.java's ids are then written into the merged tree's values as an id list and a public.xml that
 * pins each defined name to its committed id. Finally aapt packages the merged and library trees
 * with overlay, writes resources.ap_ and R sources, and the app's own generated R sources are
 * deleted. Scanning, reading R.java and writing both xml files must finish before aapt runs.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step run by Maven (generate-resources): packages src/main/res and the
 * libraries' res into a resource apk with Debian's aapt, pinning every resource
 * that res defines to the id that the committed R.java gives it.
 *
 * Arguments: R.java, AndroidManifest.xml, res dir, assets dir, framework-res.apk,
 * output dir, then library res dirs (overlaid by the app's).
 */
public class BuildResources {

	public static void main(String[] args) throws Exception {
		Path rJava = Paths.get(args[0]);
		Path manifest = Paths.get(args[1]);
		Path res = Paths.get(args[2]);
		Path assets = Paths.get(args[3]);
		String framework = args[4];
		Path out = Paths.get(args[5]);
		Path merged = out.resolve("res");
		// Clearing merged first removes generated_ids.xml and public.xml left by an earlier run,
		// so the scan below never counts them as defined resources.
		deleteTree(merged);
		copyTree(res, merged);
		// The merged tree comes first. Library trees follow as further "-S" pairs, and aapt treats
		// them as overlays.
		List<String> resDirs = new ArrayList<String>(List.of("-S", merged.toString()));
		for (int i = 6; i < args.length; i++) {
			resDirs.add("-S");
			resDirs.add(args[i]);
		}

		Map<String, Map<String, String>> ids = readR(rJava);
		Map<String, TreeSet<String>> defined = new LinkedHashMap<String, TreeSet<String>>();
		// Starting at 1 and stepping by 2 skips each "-S" flag and visits only the paths.
		for (int i = 1; i < resDirs.size(); i += 2) {
			defined(Paths.get(resDirs.get(i)), defined);
		}
		Files.createDirectories(merged.resolve("values"));
		try (PrintWriter idsXml = new PrintWriter(merged.resolve("values/generated_ids.xml").toFile(), "UTF-8");
				PrintWriter pub = new PrintWriter(merged.resolve("values/public.xml").toFile(), "UTF-8")) {
			idsXml.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
			pub.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>");
			// Every R.java id is declared here, so public.xml can pin ids that no layout creates.
			for (Map.Entry<String, String> id : ids.getOrDefault("id", Map.of()).entrySet()) {
				idsXml.println("  <item type=\"id\" name=\"" + id.getKey() + "\"/>");
			}
			for (Map.Entry<String, Map<String, String>> type : ids.entrySet()) {
				// Only names found in some res tree get a public entry. R.java fields with no
				// matching definition are left out.
				TreeSet<String> names = defined.getOrDefault(type.getKey(), new TreeSet<String>());
				for (String name : names) {
					// R.java fields use underscores where names have dots, so a style Theme.App is
					// looked up as Theme_App.
					String id = type.getValue().get(name.replace('.', '_'));
					if (id != null) {
						pub.println("  <public type=\"" + type.getKey() + "\" name=\"" + name + "\" id=\"" + id + "\"/>");
					}
				}
				// Ids are pinned from R.java directly, since generated_ids.xml declares all of
				// them.
				if (type.getKey().equals("id")) {
					for (Map.Entry<String, String> id : type.getValue().entrySet()) {
						pub.println("  <public type=\"id\" name=\"" + id.getKey() + "\" id=\"" + id.getValue() + "\"/>");
					}
				}
			}
			idsXml.println("</resources>");
			pub.println("</resources>");
		}

		Path gen = out.resolve("generated-sources/r");
		deleteTree(gen);
		Files.createDirectories(gen);
		List<String> cmd = new ArrayList<String>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", manifest.toString(), "-I", framework,
				"-F", out.resolve("resources.ap_").toString(), "-J", gen.toString(),
				"--extra-packages", "com.etsy.android.grid:com.edmodo.cropper"));
		cmd.addAll(resDirs);
		if (Files.isDirectory(assets)) {
			cmd.add("-A");
			cmd.add(assets.toString());
		}
		// inheritIO sends aapt's output and errors to the build's console.
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}
		// The app's R is the committed R.java: keep only the libraries' R classes.
		deleteTree(gen.resolve("com/pelsarix"));
	}

	/** type -> (name -> hex id), read from R.java's decimal int fields. */
	static Map<String, Map<String, String>> readR(Path rJava) throws IOException {
		Map<String, Map<String, String>> ids = new LinkedHashMap<String, Map<String, String>>();
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(\\d+);");
		String type = null;
		// The current type stays set until the next class line. Fields before any class line are
		// ignored.
		for (String line : Files.readAllLines(rJava)) {
			Matcher m = cls.matcher(line);
			if (m.find()) {
				type = m.group(1);
				ids.putIfAbsent(type, new LinkedHashMap<String, String>());
				continue;
			}
			m = field.matcher(line);
			// Styleable fields are skipped. A decimal value such as 2131099648 is stored as
			// "0x7f060000".
			if (type != null && !type.equals("styleable") && m.find()) {
				ids.get(type).put(m.group(1), String.format("0x%08x", Long.parseLong(m.group(2))));
			}
		}
		return ids;
	}

	/** Adds to type -> names what the res tree defines. */
	static void defined(Path res, Map<String, TreeSet<String>> defined) throws IOException {
		Pattern value = Pattern.compile(
				"<(string-array|integer-array|string|color|dimen|style|attr|bool|integer|plurals|array|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
		Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String dir = f.getParent().getFileName().toString();
				// Only the part before the first dash is kept, so drawable-hdpi and drawable both
				// count as drawable.
				String dirType = dir.split("-")[0];
				if (dirType.equals("values")) {
					// Comments are removed first so commented-out declarations are not counted.
					String xml = new String(Files.readAllBytes(f), "UTF-8").replaceAll("(?s)<!--.*?-->", "");
					Matcher m = value.matcher(xml);
					while (m.find()) {
						String tag = m.group(1);
						String name = m.group(3);
						// string-array and integer-array are both recorded under the array type.
						String t = tag.endsWith("array") ? "array" : tag;
						if (tag.equals("item")) {
							// The type attribute may appear before or after name, so both captured
							// parts are searched.
							Matcher it = itemType.matcher(m.group(2) + m.group(4));
							if (!it.find()) {
								continue; // an item inside a style or an array
							}
							t = it.group(1);
						}
						// Names with the android: prefix belong to the framework, not to this res
						// tree.
						if (name.startsWith("android:")) {
							continue;
						}
						defined.computeIfAbsent(t, k -> new TreeSet<String>()).add(name);
					}
				} else {
					String name = f.getFileName().toString();
					// The name ends at the first dot, so icon.9.png gives icon and a file with no
					// dot keeps its whole name.
					name = name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
					defined.computeIfAbsent(dirType, k -> new TreeSet<String>()).add(name);
				}
			}
		}
	}

	static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path rel = from.relativize(f);
				Path target = to.resolve(rel);
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				} else {
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> files = Files.walk(dir)) {
			// Sorting paths in reverse puts each child before its parent, so every directory is
			// already empty when it is deleted.
			files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
		}
	}
}
