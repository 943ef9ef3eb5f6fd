// Stand-in for the image slider library, which no registry here serves: only what the app uses.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    CENTER_CROP
}
