package fragments

import androidx.viewbinding.ViewBinding
import app.home.BaseFragment
import app.home.SearchFragment
import databinding.LiveStreamsBinding

class AllStreamsFragment : SearchFragment()

class LiveStreamsFragment : SearchFragment(LiveStreamsBinding::inflate)

class PlaylistFragment : BaseFragment<ViewBinding>({ _, _, _ -> TODO("[browse]") })

class MediaListFragment : BaseFragment<ViewBinding>({ _, _, _ -> TODO("[local]") })
