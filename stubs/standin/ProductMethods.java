/* Stand-in for the web service's product methods (saveProduct, quickPublish): products kept in memory, seeded from stubs/data/products.txt. */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductMethods {

	// pid -> the product's fields
	static final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
	static int nextPid;

	/** Reloads the seed (WebServiceServer.reset calls it). */
	public static synchronized void reset() {
		products.clear();
		nextPid = 1;
		try {
			for (String line : Files.readAllLines(WebServiceServer.DATA.resolve("products.txt"), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				Map<String, String> product = new LinkedHashMap<String, String>();
				product.put("pid", f[0]);
				product.put("aid", f[1]);
				product.put("title", f[2]);
				product.put("type1", f[3]);
				products.put(f[0], product);
				nextPid = Math.max(nextPid, Integer.parseInt(f[0]) + 1);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The answer to a product method, or null when the method is not one of these. */
	public static synchronized String answer(String method, Map<String, String> p) {
		if ("saveProduct".equals(method)) {
			Map<String, String> product = products.get(p.get("pid"));
			if (product == null) {
				return "{\"result\":\"0\"}";
			}
			product.putAll(p);
			System.out.println("saveProduct: " + product);
			return "{\"result\":\"1\"}";
		}
		if ("quickPublish".equals(method)) {
			String imgs = p.get("imgs");
			if (imgs == null || imgs.isEmpty()) {
				return "{\"result\":\"0\"}";
			}
			// one product per photo
			for (String img : imgs.split(",")) {
				Map<String, String> product = new LinkedHashMap<String, String>(p);
				product.remove("imgs");
				product.remove("artistid");
				product.put("pid", String.valueOf(nextPid++));
				product.put("aid", p.get("artistid"));
				product.put("img", img);
				products.put(product.get("pid"), product);
				System.out.println("quickPublish: " + product);
			}
			return "{\"result\":\"1\"}";
		}
		return null;
	}
}
