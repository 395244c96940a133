package com.sylavia.core.network

import java.net.InetAddress
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * Resolves host names through DNS over HTTPS (Cloudflare's resolver by default), so a provider
 * that blocks or rewrites plain DNS answers does not break IPTV hosts or streams.
 *  - The resolver URL is the system property `zolt.dns.url`
 *    (default `https://cloudflare-dns.com/dns-query`); the resolver's own host is found through
 *    the system DNS.
 *  - IP literals and `localhost` are answered directly, without any lookup.
 *  - The DoH client is built on first use, so nothing is contacted when the class loads.
 */
object CloudflareDns : Dns {

    private val ipv4Literal = Regex("""\d{1,3}(\.\d{1,3}){3}""")

    private val resolver: DnsOverHttps by lazy {
        DnsOverHttps.Builder()
            .client(OkHttpClient())
            .url(System.getProperty("zolt.dns.url", "https://cloudflare-dns.com/dns-query").toHttpUrl())
            .build()
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // An IPv6 literal is the only host form that holds a colon; getAllByName parses literals
        // and "localhost" without a DNS query.
        if (hostname.equals("localhost", ignoreCase = true) || ':' in hostname || ipv4Literal.matches(hostname)) {
            return InetAddress.getAllByName(hostname).toList()
        }
        return resolver.lookup(hostname)
    }
}
