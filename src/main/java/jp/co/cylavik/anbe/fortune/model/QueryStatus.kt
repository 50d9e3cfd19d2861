/*
 * Four plain states with no data or behavior of their own.
 */
package jp.co.cylavik.anbe.fortune.model

// State of BillingManager's sku details query.
enum class QueryStatus {
    Never, Processing, Success, Failure
}
