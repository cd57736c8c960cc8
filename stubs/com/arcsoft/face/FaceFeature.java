/*
 * Stand-in for the face engine SDK's face feature: the bytes FaceEngine extracts and compares.
 */
package com.arcsoft.face;

public class FaceFeature {
    private byte[] featureData;

    public byte[] getFeatureData() {
        return featureData;
    }

    public void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }
}
