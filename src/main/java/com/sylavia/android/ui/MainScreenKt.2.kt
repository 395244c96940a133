package com.sylavia.android.ui
