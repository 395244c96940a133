package com.sylavia.core.model
enum class AccountType { Xtream, M3U }
