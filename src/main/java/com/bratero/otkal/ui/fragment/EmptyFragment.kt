/*
 * A blank fragment with no layout or behavior of its own.
 */
package com.bratero.otkal.ui.fragment

import androidx.fragment.app.Fragment

class EmptyFragment: Fragment()
