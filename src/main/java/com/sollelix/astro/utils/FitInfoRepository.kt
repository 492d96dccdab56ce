package com.sollelix.astro.utils

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.gson.Gson
import com.sollelix.astro.models.PlanetsFitModel
import io.reactivex.Single

/**
 * Firebase Firestore data access layer for fit/notFit astrological info.
 * Emits [Pair]<[PlanetsFitModel], [PlanetsFitModel]> — first is fit, second is notFit.
 *
 * Firestore structure:
 *   fitInfo/ft/
 *     fit:    { "ПЛАНЕТА": count, ... }
 *     notFit: { "ПЛАНЕТА": count, ... }
 */
object FitInfoRepository {

    private const val TAG = "l"

    /**
     * The document reference is built once, when the object is first touched, so Firestore must be
     * initialised before any member of this object is used.
     */
    private val fitDocument = getFirestore().collection("fitInfo").document("ft")

    private fun getFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Fetch fit/notFit info once and emit it unless the subscriber is already disposed.
     */
    fun observeFitInfo(): Single<Pair<PlanetsFitModel, PlanetsFitModel>> {
        // Emits at most one value; a document with no data (not written yet) ends in an error.
        return Single.create { emitter ->
            if (emitter.isDisposed) return@create

            fitDocument.get()
                .addOnSuccessListener { snapshot ->
                    if (snapshot != null) {
                        logCrash("$TAG: data: ${snapshot.data}")
                        val data = snapshot.data
                        if (data != null) {
                            val pair = parseFitInfo(data)
                            emitter.onSuccess(pair)
                        } else emitter.onError(NoSuchElementException("fitInfo/ft has no data"))
                    }
                }
                .addOnFailureListener { e ->
                    logCrash("$TAG: Listen failed.$e")
                    emitter.onError(e)
                }
        }
    }

    /**
     * Parse raw Firestore map to (fit, notFit) pair and persist to prefs.
     */
    private fun parseFitInfo(data: Map<String, Any>): Pair<PlanetsFitModel, PlanetsFitModel> {
        // Both "fit" and "notFit" fields must exist and be maps; a missing field makes the cast
        // throw inside the success listener rather than reach onError.
        val fitMapRaw: Map<String, Long> = data["fit"] as HashMap<String, Long>
        val notFitMapRaw: Map<String, Long> = data["notFit"] as HashMap<String, Long>

        // Copying into fresh maps detaches the models from the map Firestore returned; the !!
        // cannot fail because every key comes from the same map.
        val fitMap = HashMap<String, Long>()
        val notFitMap = HashMap<String, Long>()

        for (key in fitMapRaw.keys) {
            fitMap[key] = fitMapRaw[key]!!
        }
        for (key in notFitMapRaw.keys) {
            notFitMap[key] = notFitMapRaw[key]!!
        }

        val fitModel = PlanetsFitModel.fromMap(fitMap)
        val notFitModel = PlanetsFitModel.fromMap(notFitMap)

        val fitGson = Gson().toJson(fitModel)
        val notFitGson = Gson().toJson(notFitModel)

        // Parsing also caches both models as JSON in preferences, so every successful fetch
        // overwrites the stored copy.
        AppPreferences.settings.apply {
            this.fitGson = fitGson
            this.notFitGson = notFitGson
        }

        return Pair(fitModel, notFitModel)
    }

    /**
     * Push updated fit/notFit maps back to Firestore, merging with the stored document.
     */
    fun saveFitInfo(items: HashMap<String, PlanetsFitModel>) {
        // Merge keeps document fields not named in items; each key of items replaces that whole
        // field, e.g. "fit" or "notFit".
        fitDocument
            .set(items, SetOptions.merge())
            .addOnSuccessListener { logCrash("$TAG: updated successfully") }
            .addOnFailureListener { logCrash("$TAG: update failed") }
    }
}
