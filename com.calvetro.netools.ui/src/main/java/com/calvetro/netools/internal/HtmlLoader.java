package com.calvetro.netools.internal;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.browser.Browser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the bundle's web pages in an SWT Browser. The pages and the scripts they reference live in
 * the bundle's class path under "web/"; vis-network.min.js is not in the sources but is unpacked
 * there from the webjar at build time. The browser cannot read class-path resources, so page and
 * script are copied into one temporary folder, created once per JVM, and the page is opened from
 * there as a file: URL, which lets its relative script reference resolve.
 */
public class HtmlLoader {

	private static final Logger logger = LoggerFactory.getLogger(HtmlLoader.class);

	/** Folder of the web resources inside the bundle's class path. */
	private static final String RESOURCE_FOLDER = "web/";

	/** The vis-network script every page needs next to it. */
	private static final String VIS_NETWORK_SCRIPT = "vis-network.min.js";

	/**
	 * Matches a script element that only references a script by a relative name, e.g.
	 * {@code <script src="vis-network.min.js"></script>}; group 1 is the name.
	 */
	private static final Pattern SCRIPT_REFERENCE = Pattern
			.compile("<script\\s+src=\"([A-Za-z0-9._-]+)\"\\s*>\\s*</script>");

	private static Path webFolder;

	private HtmlLoader() {
	}

	/**
	 * Copies the page and the vis-network script into the temporary web folder and opens the page
	 * with {@link Browser#setUrl(String)}. Loading is asynchronous, so the page's functions exist
	 * only once the browser reports the load as completed. If a resource is missing, the browser
	 * shows an error text instead.
	 */
	public static void load(Browser browser, String page) {
		try {
			Path folder = getWebFolder();
			Path pageFile = extract(folder, page);
			extract(folder, VIS_NETWORK_SCRIPT);
			String url = pageFile.toUri().toString();
			logger.debug("Opening " + url);
			browser.setUrl(url);
		} catch (IOException e) {
			logger.error("Can not load page " + page, e);
			browser.setText("<html><body><p>Can not load " + page + ": " + escape(e.getMessage())
					+ "</p></body></html>");
		}
	}

	/**
	 * Builds a standalone copy of a page: every script it references by a relative name is
	 * inlined from the bundle, and bootScript (plain JavaScript, without the script element) is
	 * added at the end of the body, so the result works as a single file anywhere.
	 */
	public static String standalone(String page, String bootScript) throws IOException {
		String html = readResource(page);
		Matcher matcher = SCRIPT_REFERENCE.matcher(html);
		StringBuilder result = new StringBuilder(html.length() + 700_000);
		int last = 0;
		while (matcher.find()) {
			result.append(html, last, matcher.start());
			// "</script" inside the inlined code would end the element early; "<\/script" means
			// the same inside JavaScript strings.
			String script = readResource(matcher.group(1)).replace("</script", "<\\/script");
			result.append("<script>\n").append(script).append("\n</script>");
			last = matcher.end();
		}
		result.append(html, last, html.length());

		String boot = "<script>\n" + bootScript.replace("</script", "<\\/script") + "\n</script>\n";
		int bodyEnd = result.lastIndexOf("</body>");
		if (bodyEnd < 0) {
			result.append(boot);
		} else {
			result.insert(bodyEnd, boot);
		}
		return result.toString();
	}

	/**
	 * Reads a UTF-8 resource from the bundle's "web/" folder.
	 */
	private static String readResource(String name) throws IOException {
		try (InputStream in = open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static InputStream open(String name) throws IOException {
		InputStream in = HtmlLoader.class.getClassLoader().getResourceAsStream(RESOURCE_FOLDER + name);
		if (in == null) {
			throw new IOException("Resource " + RESOURCE_FOLDER + name + " not found in the bundle");
		}
		return in;
	}

	/**
	 * The folder is new for every JVM, so a resource already in it is the one of this bundle
	 * version and is not copied again.
	 */
	private static Path extract(Path folder, String name) throws IOException {
		Path target = folder.resolve(name);
		if (!Files.exists(target)) {
			try (InputStream in = open(name)) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
			target.toFile().deleteOnExit();
		}
		return target;
	}

	/**
	 * Files are deleted on exit in the reverse order of registration, so the folder, registered
	 * first, is removed after its files.
	 */
	private static synchronized Path getWebFolder() throws IOException {
		if (webFolder == null || !Files.isDirectory(webFolder)) {
			webFolder = Files.createTempDirectory("netools-web-");
			webFolder.toFile().deleteOnExit();
		}
		return webFolder;
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
