/*
 * Wraps a Kotlin lambda as a click listener; a null view throws at `!!`.
 */
package com.echo.keepwatch.activity

import android.view.View

class FunctionViewClickListener(val function: ((View) -> Unit)) : View.OnClickListener {
    override fun onClick(v: View?) {
        function.invoke(v!!)
    }
}
