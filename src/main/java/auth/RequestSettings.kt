package auth

// Settings sent with an auth request.
class RequestSettings(builder: RequestSettingsBuilder) {
    /**
     * Stays null unless an app's tenant is set; then it holds that tenant.
     */
    var tenantId: String? = null
}
