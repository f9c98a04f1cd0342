/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A data set: the ImageTargets of its XML (name and size "width height"); the XML's .dat must stand
 * beside it.
 */
public class DataSet {

    boolean active;
    private final List<Trackable> trackables = new ArrayList<Trackable>();

    public boolean load(String path, int storageType) {
        File xml = new File(path);
        // Only STORAGE_ABSOLUTE paths load in this stub, where Vuforia also loads from app storage
        // and app resources. The .dat is checked to exist but never read.
        if (storageType != STORAGE_TYPE.STORAGE_ABSOLUTE || !path.endsWith(".xml") || !xml.isFile()
                || !new File(path.substring(0, path.length() - 4) + ".dat").isFile())
            return false;
        List<Trackable> loaded = new ArrayList<Trackable>();
        try {
            NodeList targets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getElementsByTagName("ImageTarget");
            for (int i = 0; i < targets.getLength(); i++) {
                Element target = (Element) targets.item(i);
                String[] size = target.getAttribute("size").trim().split("\\s+");
                loaded.add(new ImageTarget(target.getAttribute("name"),
                        new Vec3F(Float.parseFloat(size[0]), Float.parseFloat(size[1]), 0f)));
            }
        } catch (Exception e) {
            return false;
        }
        trackables.clear();
        trackables.addAll(loaded);
        return !loaded.isEmpty();
    }

    public int getNumTrackables() {
        return trackables.size();
    }

    public Trackable getTrackable(int index) {
        return trackables.get(index);
    }
}
