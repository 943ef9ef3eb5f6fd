// Stand-in for the image slider library, which no registry here serves: only what the app uses.
package com.denzcoskun.imageslider.interfaces;

public interface ItemClickListener {
    void onItemSelected(int position);
}
