/*
 * Page side of the client bridge. A page calls the client with
 *     b2c.call('startSimplePage', {URL: 'http://...'});
 * which hands the action name and its parameters (as a JSON string) to window.bplusc.callBack.
 * clearSessionStorage() is what the client runs before reloading a page without cache.
 */
var b2c = {
    call: function (action, params) {
        if (!window.bplusc) {
            return false;
        }
        window.bplusc.callBack(action, JSON.stringify(params || {}));
        return true;
    }
};

function clearSessionStorage() {
    try {
        window.sessionStorage.clear();
    } catch (e) {
    }
}
