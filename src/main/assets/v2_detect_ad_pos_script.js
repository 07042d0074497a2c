// Reports where the article's inline fragment lies to the app's "Android" interface.
function getInlineFragmentOffset() {
    var container = document.getElementById("vrv-inline-ad-container-300x250");
    if (container) {
        var rect = container.getBoundingClientRect();
        Android.onImageSizeKnown(JSON.stringify({top: Math.round(rect.top + window.scrollY), bottom: Math.round(rect.bottom + window.scrollY),
            left: Math.round(rect.left), right: Math.round(rect.right)}));
    }
}

function canShowAd() {
    getInlineFragmentOffset();
}

function setMiddleMraidAdLoadedSize() {
    getInlineFragmentOffset();
}

function bodyOnLoad(isMraidMiddleAd) {
    getInlineFragmentOffset();
}
