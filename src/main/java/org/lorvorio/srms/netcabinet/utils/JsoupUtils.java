/*
 * Turns a reagent page's HTML into a ChemicalStock by reading the trimmed text of the element
 * whose id matches each field. The name is checked after trimming, so a name element holding only
 * spaces also yields null. Any other absent element leaves its field null.
 */
package org.lorvorio.srms.netcabinet.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.lorvorio.srms.netcabinet.model.ChemicalStock;

/**
 * 试剂二维码页面解析: each value stands in the element whose id names it; a page without a name
 * holds no reagent.
 */
public final class JsoupUtils {

    private JsoupUtils() {
    }

    public static ChemicalStock getChemicalStock(String html) {
        Document doc = Jsoup.parse(html);
        String name = text(doc, "name");
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        ChemicalStock stock = new ChemicalStock();
        stock.setName(name);
        stock.setCas(text(doc, "cas"));
        stock.setCode(text(doc, "code"));
        stock.setPurity(text(doc, "purity"));
        String spec = text(doc, "spec");
        if (StringUtils.isNotEmpty(spec)) {
            // Double.parseDouble throws NumberFormatException on text such as "500ml". It is not
            // caught here, so it reaches the caller instead of producing a stock.
            stock.setSpec(Double.parseDouble(spec));
        }
        stock.setSpecUnit(text(doc, "spec-unit"));
        stock.setChemClassName(text(doc, "class"));
        stock.setBrand(text(doc, "brand"));
        stock.setCatalogNo(text(doc, "catalog-no"));
        stock.setPackages(text(doc, "packages"));
        stock.setRemains(text(doc, "remains"));
        return stock;
    }

    private static String text(Document doc, String id) {
        Element element = doc.getElementById(id);
        // Returns null rather than an empty string for an absent element, so callers can tell a
        // missing field from a blank one.
        return element == null ? null : element.text().trim();
    }
}
