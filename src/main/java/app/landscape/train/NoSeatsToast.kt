/*
 * Shows a short toast with the app's context saying the bench has no vacant seats.
 */
package app.landscape.train

import android.widget.Toast
import engine.core.App as RsSystemContext

object NoSeatsToast : () -> Unit {
    override
    fun invoke() {
        var app = RsSystemContext.geti()
        Toast.makeText(app.getContext(), "Bench - no vacant seats", Toast.LENGTH_SHORT).show()
    }

}
