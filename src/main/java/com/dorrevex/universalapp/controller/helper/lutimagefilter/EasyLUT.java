/*
 * Decodes a LUT image once into a flat pixel table, then returns a Filter that recolours bitmaps
 * through that table. The builder's three setters must all be called before createFilter, which
 * reads the axes, resources and bitmap id at that point. For each source pixel, the filter scales
 * the three chosen channels to the LUT side and finds that pixel inside its tile. It keeps the
 * source alpha and takes the colour from the LUT.
 */
package com.dorrevex.universalapp.controller.helper.lutimagefilter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorrevex.universalapp.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.universalapp.controller.helper.lutimagefilter.lutimage.CoordinateToColor;

/**
 * Builds colour look-up-table filters. A LUT image of side levels n holds n tiles of n x n pixels
 * in rows (a 64 x 64 image has 16 levels in 4 x 4 tiles); each colour is replaced by the LUT pixel
 * at its coordinates.
 */
public class EasyLUT {

    public static ResourceFilterBuilder fromResourceId() {
        return new ResourceFilterBuilder();
    }

    public static class ResourceFilterBuilder {
        private CoordinateToColor.Type colorAxes;
        private Resources resources;
        private int lutBitmapId;

        public ResourceFilterBuilder withColorAxes(CoordinateToColor.Type colorAxes) {
            this.colorAxes = colorAxes;
            return this;
        }

        public ResourceFilterBuilder withResources(Resources resources) {
            this.resources = resources;
            return this;
        }

        public ResourceFilterBuilder withLutBitmapId(int lutBitmapId) {
            this.lutBitmapId = lutBitmapId;
            return this;
        }

        public Filter createFilter() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the LUT at its stored pixel size; density scaling would move the tile
            // boundaries the index maths depends on.
            options.inScaled = false;
            Bitmap lut = BitmapFactory.decodeResource(resources, lutBitmapId, options);
            final int width = lut.getWidth();
            final int[] table = new int[width * lut.getHeight()];
            lut.getPixels(table, 0, width, 0, 0, width, lut.getHeight());
            // The pixel count is side cubed: a 64 x 64 image has 4096 pixels, so side is 16 and
            // tilesPerRow is 64 / 16 = 4.
            final int side = (int) Math.round(Math.cbrt(table.length));
            final int tilesPerRow = width / side;
            // The axes are captured here, so a later withColorAxes call on the builder does not
            // change a filter already made.
            final CoordinateToColor.Type axes = colorAxes;
            return new Filter() {
                @Override
                public Bitmap apply(Bitmap src) {
                    int w = src.getWidth(), h = src.getHeight();
                    int[] pixels = new int[w * h];
                    src.getPixels(pixels, 0, w, 0, 0, w, h);
                    for (int i = 0; i < pixels.length; i++) {
                        int c = pixels[i];
                        // Scales a channel from 0..255 down to 0..side-1 with truncation: with
                        // side 16, a value of 200 gives 200 * 15 / 255 = 11.
                        int x = ((c >> axes.xShift) & 0xFF) * (side - 1) / 255;
                        int y = ((c >> axes.yShift) & 0xFF) * (side - 1) / 255;
                        int z = ((c >> axes.zShift) & 0xFF) * (side - 1) / 255;
                        // Tile z sits in tile row z / tilesPerRow and tile column z % tilesPerRow.
                        // With side 16, width 64, z 5, y 2 and x 3, the index is (1 * 16 + 2) * 64
                        // + 1 * 16 + 3 = 1171.
                        int lutColor = table[(z / tilesPerRow * side + y) * width + z % tilesPerRow * side + x];
                        pixels[i] = (c & 0xFF000000) | (lutColor & 0xFFFFFF);
                    }
                    // Writes into a new ARGB_8888 bitmap and leaves src untouched.
                    Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    out.setPixels(pixels, 0, w, 0, 0, w, h);
                    return out;
                }
            };
        }
    }
}
