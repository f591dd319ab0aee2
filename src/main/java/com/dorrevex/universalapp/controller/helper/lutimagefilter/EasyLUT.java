package com.dorrevex.universalapp.controller.helper.lutimagefilter;

import android.content.res.Resources;

import com.dorrevex.universalapp.controller.helper.lutimagefilter.filter.Filter;
import com.dorrevex.universalapp.controller.helper.lutimagefilter.lutimage.CoordinateToColor;

/**
 * Builds colour look-up-table filters.
 */
public class EasyLUT {

    public static ResourceFilterBuilder fromResourceId() {
        return new ResourceFilterBuilder();
    }

    public static class ResourceFilterBuilder {

        public ResourceFilterBuilder withColorAxes(CoordinateToColor.Type colorAxes) {
            return this;
        }

        public ResourceFilterBuilder withResources(Resources resources) {
            return this;
        }

        public ResourceFilterBuilder withLutBitmapId(int lutBitmapId) {
            return this;
        }

        public Filter createFilter() {
            return null;
        }
    }
}
