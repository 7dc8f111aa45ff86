package uk.co.pelmedor.desktop.crmshell.view.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A map drawn by {@link SVGMap}: regions, each made of one or more SVG paths.
 */
public class Map {

    /**
     * The list is returned as it is, so callers fill the map through it.
     */
    private final List<Region> regions = new ArrayList<>();

    public List<Region> getRegions() {
        return regions;
    }

    public static class Region {

        /**
         * Returned as it is, like the map's region list.
         */
        private final List<Path> paths = new ArrayList<>();

        public List<Path> getPaths() {
            return paths;
        }
    }

    public static class Path {

        private String path;

        public String getPath() {
            return path;
        }
    }
}
