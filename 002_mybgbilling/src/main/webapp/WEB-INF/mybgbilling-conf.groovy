// Settings of the site. The billing server is the stand-in deployed beside the site (stubs/bgbilling-server);
// -Dmy.bgbilling.url, -Dmy.bgbilling.user and -Dmy.bgbilling.password override these.
bgbilling {
    url = 'http://127.0.0.1:8080/bgbilling/executer'
    user = 'mybgbilling'
    password = 'mybgbilling-secret'
}

// The captcha is asked after three failed logins with one contract title.
authentication {
    captchaLoginErrorCount = 3
}

// The header shows the customer's name (parameter 1), else the contract's comment.
content.kernel.customerTitle = { contract, params -> params?.get(1)?.value ?: contract.comment }

// Module id to the additional actions that add the module to the contract (offered on its activation page).
context.activateModuleActions.put(1, [3])
