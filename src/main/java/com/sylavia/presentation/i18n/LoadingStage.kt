package com.sylavia.presentation.i18n

/** The step of a catalog load named under the progress bar ([Strings.loadingStage]). */
enum class LoadingStage {
    ReadingCache,
    ConnectingToServer,
    DownloadingPlaylist,
    Categories,
    LiveChannels,
    Movies,
    Series,
    PreparingCatalog,
    Finalizing;

    companion object {
        // The six parallel Xtream fetches each report the stage of what they download; the three
        // category lists share one label.
        val FetchingLiveCategories = Categories
        val FetchingVodCategories = Categories
        val FetchingSeriesCategories = Categories
        val FetchingLiveChannels = LiveChannels
        val FetchingVodItems = Movies
        val FetchingSeriesList = Series
    }
}
