/*
 * Lets the view model's M3U fetch go wherever a Runnable is expected; it runs on the executing
 * thread.
 */
package e5

import com.velbevel.devplayer.viewmodels.ImportViewModel

class M3uFetchTask(private val viewModel: ImportViewModel) : Runnable {
    override fun run() = viewModel.fetchM3u()
}
