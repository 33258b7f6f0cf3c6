/*
 * Holds a crop threshold and a CropPrecision setting as public fields, with getters and a toString
 * for logging.
 */
package it.custom.chameleon;

import it.custom.chameleon.Types.CropPrecision;

public class CropParameters {

    public int bCropThreshold;
    public CropPrecision cropPrecision;

    /**
     * Leaves the threshold at 0 and the precision null until the public fields are assigned.
     */
    public CropParameters() {}

    public CropParameters(int bCropThreshold, CropPrecision cropPrecision) {
        super();
        this.bCropThreshold = bCropThreshold;
        this.cropPrecision = cropPrecision;
    }

    /**
     * Takes the precision as a number and converts it through CropPrecision.getFromLong; the
     * constructor declares Exception, so callers must catch it or pass it on.
     */
    public CropParameters(int bCropThreshold, int cropPrecision) throws Exception {
        super();
        this.bCropThreshold = bCropThreshold;
        this.cropPrecision = CropPrecision.getFromLong(cropPrecision);
    }

    public int getbCropThreshold() {
        return bCropThreshold;
    }

    public CropPrecision getCropPrecision() {
        return cropPrecision;
    }

    @Override
    public String toString() {
        return "CropParameters [bCropThreshold=" + bCropThreshold + ", cropPrecision=" + cropPrecision + "]";
    }

}
