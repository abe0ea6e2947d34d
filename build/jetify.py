#!/usr/bin/env python3
"""Points support-library class names (android/support/...) at their androidx names in the class files under the
given directories, as Android's Jetifier does for a library built before androidx: SmartRefreshLayout's
refresh-layout-kernel 2.0.5 on Maven Central is such a library (SmartRefreshLayout implements
android.support.v4.view.NestedScrollingParent), and so is RxLifecycle's rxlifecycle-components 2.2.2 (its
RxAppCompatActivity extends android.support.v7.app.AppCompatActivity, its RxFragment android.support.v4.app.Fragment).
Only the constant pool's UTF-8 entries change, so a file already
rewritten is left as it is. CoordinatorLayout and AppBarLayout are not on the class path: the library catches their
absence itself (DesignUtil)."""
import os
import struct
import sys

# support name (prefix) -> androidx name, longest first; only the names the libraries use
NAMES = [
    (b'android/support/design/widget/AppBarLayout', b'com/google/android/material/appbar/AppBarLayout'),
    (b'android/support/design/widget/CoordinatorLayout', b'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    (b'android/support/v4/widget/NestedScrollView', b'androidx/core/widget/NestedScrollView'),
    (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
    (b'android/support/v4/app/FragmentActivity', b'androidx/fragment/app/FragmentActivity'),
    (b'android/support/v4/app/DialogFragment', b'androidx/fragment/app/DialogFragment'),
    (b'android/support/v4/view/ViewPager', b'androidx/viewpager/widget/ViewPager'),
    (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment'),
    (b'android/support/v7/app/', b'androidx/appcompat/app/'),
    (b'android/support/v4/content/', b'androidx/core/content/'),
    (b'android/support/v4/view/', b'androidx/core/view/'),
    (b'android/support/annotation/', b'androidx/annotation/'),
]

# constant pool entry sizes after the tag byte (UTF-8 = 1 is read separately)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(text):
    for old, new in NAMES:
        text = text.replace(old, new)
    return text


def rewrite(data):
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, index = 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + length])
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            out += data[pos:pos + 1 + SIZES[tag]]
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    return bytes(out + data[pos:])


for top in sys.argv[1:]:
    for root, _, files in os.walk(top):
        for name in files:
            path = os.path.join(root, name)
            with open(path, 'rb') as f:
                data = f.read()
            if name.endswith('.class') and b'android/support/' in data:
                with open(path, 'wb') as f:
                    f.write(rewrite(data))
