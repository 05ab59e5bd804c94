/*
 * Parcelable models share one format. ParcelModel reads its own non-static fields by reflection
 * into a JSON object and writes it to the parcel as a single string. Creator rebuilds an instance
 * from an empty object by filling it from that JSON. Each parcelable model only supplies a CREATOR
 * built from its no-argument constructor, so adding a field needs no parcel code. The external
 * player entry, TmdbModel and its nested classes stay outside this scheme.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.Modifier

/** Models travel in intents, bundles and the databases as JSON of their fields. */
open class ParcelModel : Parcelable {
    /**
     * Recomputed on every access. declaredFields holds only the concrete class's own fields, not
     * inherited ones. The static CREATOR and Companion fields are filtered out.
     */
    private val fields get() = javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }

    /**
     * A null field is written as JSONObject.NULL, so every field name appears in the output.
     */
    fun toJson() = JSONObject().also { json -> fields.forEach { json.put(it.name, it.get(this) ?: JSONObject.NULL) } }

    /**
     * Missing or null keys leave a field at its default. Field.set throws if a stored value's type
     * does not fit the field, for example a string under an Int field.
     */
    fun fill(json: JSONObject) = apply { fields.forEach { if (!json.isNull(it.name)) it.set(this, json.get(it.name)) } }

    override fun describeContents() = 0
    /**
     * The whole model becomes one JSON string in the parcel, read back by
     * Creator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(toJson().toString())

    class Creator<T : ParcelModel>(private val make: () -> T, private val array: (Int) -> Array<T?>) : Parcelable.Creator<T> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel) = make().fill(JSONObject(source.readString()!!)) as T
        override fun newArray(size: Int) = array(size)
    }
}

class StreamDataModel : ParcelModel() {
    var streamId: String? = null
    var name: String? = null
    var streamType: String? = null
    var categoryId: String? = null
    var streamIcon: String? = null
    var url: String? = null
    var containerExtension: String? = null
    var added: String? = null
    var backdrop: String? = null
    var backdropPath: String? = null
    var cover: String? = null
    var trailer: String? = null
    var youtubeTrailer: String? = null
    var playlistId: String? = null
    var vodId: String? = null
    var seriesId: String? = null
    var episodeId: String? = null
    var seasonNumber: Int? = null
    var director: String? = null
    var rating: String? = null
    var rating5based: String? = null
    var releaseDate: String? = null
    var genre: String? = null
    var cast: String? = null
    var plot: String? = null
    var description: String? = null
    var duration: String? = null
    var epgChannelId: String? = null
    /**
     * 0 means no archive; CatchUpActivity lists only channels above 0.
     */
    var tvArchive: Int = 0

    companion object {
        @JvmField val CREATOR = Creator(::StreamDataModel) { arrayOfNulls<StreamDataModel>(it) }
    }
}

class CategoryModel : ParcelModel() {
    var categoryId: String? = null
    var categoryName: String? = null
    var type: String? = null
    var isSelected: Boolean = false

    companion object {
        @JvmField val CREATOR = Creator(::CategoryModel) { arrayOfNulls<CategoryModel>(it) }
    }
}

class MultiUserDBModel : ParcelModel() {
    var id: String? = null
    var name: String? = null
    var p1: String? = null
    var p2: String? = null
    var p3: String? = null
    var type: String? = null

    companion object {
        @JvmField val CREATOR = Creator(::MultiUserDBModel) { arrayOfNulls<MultiUserDBModel>(it) }
    }
}

class EpisodeSeasonModel : ParcelModel() {
    var id: String? = null
    var title: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    var containerExtension: String? = null
    var plot: String? = null
    var duration: String? = null
    var image: String? = null
    var url: String? = null

    companion object {
        @JvmField val CREATOR = Creator(::EpisodeSeasonModel) { arrayOfNulls<EpisodeSeasonModel>(it) }
    }
}

/**
 * Serializable, not a ParcelModel, so it travels by Java serialization.
 */
class ExternalPlayerModelClass(var appName: String?, var packageName: String?) : Serializable

class TmdbModel {
    var releaseDate: String? = null
    var genres: List<GenreModel>? = null
    var credits: CreditsModel? = null
    var director: String? = null
    var backdrop_path: String? = null
    var overview: String? = null
    /**
     * Minutes. duration reads null as 0, giving "00:00:00", and 130 gives "02:10:00".
     */
    var runtime: Int? = null
    var voteAverage: Double? = null

    /** Runtime in minutes as the player shows it, e.g. 45 gives "00:45:00". */
    val duration: String get() = "%02d:%02d:00".format((runtime ?: 0) / 60, (runtime ?: 0) % 60)

    class GenreModel(val name: String)
    class CastModel(val name: String, val profilePath: String?)
    class CreditsModel(val castList: List<CastModel>)
}
