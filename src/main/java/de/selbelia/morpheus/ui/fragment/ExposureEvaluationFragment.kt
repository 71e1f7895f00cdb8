package de.selbelia.morpheus.ui.fragment

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.selbelia.morpheus.R
import de.selbelia.morpheus.ui.activity.ExposureEvaluationActivity
import de.selbelia.morpheus.ui.activity.StimulationDetonation

class ExposureEvaluationFragment : Fragment() {

    var question: String = ""
    var stimulationDetonation: StimulationDetonation? = null

    private var emotionScale: SeekBar? = null
    private var emotionScaleLabel: TextView? = null
    private var questionView: TextView? = null
    private var emotionIcon: ImageView? = null
    private var skipButton: Button? = null
    private var sliderMoved: Boolean = false

    companion object {
        fun newInstance(question: String): ExposureEvaluationFragment {
            val mainFragment = ExposureEvaluationFragment()
            mainFragment.question = question
            mainFragment.arguments = Bundle().apply { putString("question", question) }
            return mainFragment
        }
    }


    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_exposure_evaluation, container, false) as ViewGroup
        // a fragment the system recreates gets its question back from the arguments and the
        // timer from its activity
        question = arguments?.getString("question") ?: question
        stimulationDetonation = stimulationDetonation ?: (activity as ExposureEvaluationActivity).stimulationDetonation

        emotionScale = view.findViewById<View>(R.id.session_evaluation_slider) as SeekBar
        emotionScaleLabel = view.findViewById<View>(R.id.session_evaluation_scale_label) as TextView
        questionView = view.findViewById<View>(R.id.session_evaluation_question) as TextView
        emotionIcon = view.findViewById<View>(R.id.session_evaluation_emotion_icon) as ImageView

        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (prefs.getBoolean("debugMode", false)) {
            skipButton = view.findViewById<View>(R.id.session_evaluation_skip_button) as Button
            skipButton!!.visibility = View.VISIBLE

            setupSkipButton()
        }

        questionView!!.text = resolveQuestion(question)
        // set image
        val resourceId: Int = resources.getIdentifier(question, "drawable", activity!!.packageName)
        emotionIcon!!.setImageDrawable(resources.getDrawable(resourceId))

        // keep the ui elements disabled until the fragment is started
        setElementsEnabled(false)

        return view
    }

    override fun onStart() {
        super.onStart()

        // set the emotion scale hooks
        this.addEmotionScaleHooks()

        // set up a new timer if a timer is required for the next stimulation detonation
        if (stimulationDetonation!!.sdRequired) {
            stimulationDetonation!!.setupNewTimer()
        }

        // enable all ui elements
        setElementsEnabled(true)

        emotionScaleLabel!!.text = Integer.toString(emotionScale!!.progress)
    }

    override fun onStop() {

        // cancel the previous stimulation detonation timer if it was required
        if (stimulationDetonation!!.sdRequired) {
            stimulationDetonation!!.cancelTimer()
        }
        super.onStop()
    }

    private fun resolveQuestion(questionName: String): String {
        val resId: Int = resources.getIdentifier(questionName, "string", activity!!.packageName)
        return resources.getString(resId)
    }

    private fun addEmotionScaleHooks() {

        // add on click listener to know if the user touched the slider
        emotionScale?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sliderMoved = true
            }
        })

        // add a change listener to update the progress label and to save the answer when
        // the user stops tracking the touch
        emotionScale?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                emotionScaleLabel!!.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // cancel the stimulation detonation timer as soon as the user touches the slider
                if (stimulationDetonation!!.sdRequired)
                    stimulationDetonation!!.cancelTimer()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                (activity as ExposureEvaluationActivity).saveEvaluationAnswer(question, seekBar.progress)
            }
        })
    }

    private fun setElementsEnabled(enabled: Boolean) {
        emotionScale!!.setEnabled(enabled)
        questionView!!.isEnabled = enabled
    }

    private fun setupSkipButton() {
        skipButton!!.setOnClickListener{
            (activity as ExposureEvaluationActivity).goToNextActivity()
        }
    }
}
